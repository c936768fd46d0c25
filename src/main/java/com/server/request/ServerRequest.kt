/*
 * Build with the url, chain addParams and setCallback, then call send. execute reads params and
 * callback only when it runs, so both should be set before send. A failure goes to onError.
 * Otherwise the body goes to onRawResponse, then to onData unless shouldParse returns false.
 * Without a callback, the answer is dropped.
 */
package com.server.request

import com.android.absbase.utils.Dispatcher
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's own HTTP client: send() posts the params as one JSON object to the url on a
 * background thread and hands the answer to the callback there. When the setting
 * "server.request.host" (a system property such as "http://127.0.0.1:8080") is set, it takes the
 * place of the url's scheme, host and port.
 */
open class ServerRequest(private val url: String) {
    /**
     * A later addParams call overwrites keys that are already present.
     */
    private val params = HashMap<String, Any?>()
    private var callback: ResponseCallback? = null

    fun addParams(map: Map<String, Any?>): ServerRequest {
        params.putAll(map)
        return this
    }

    fun setCallback(callback: ResponseCallback?): ServerRequest {
        this.callback = callback
        return this
    }

    fun send() {
        // send returns at once, and execute runs through Dispatcher.schedule.
        Dispatcher.schedule({ execute() }, 0L, 2)
    }

    private fun execute() {
        val body = try {
            post()
        } catch (e: Exception) {
            // Every failure ends here and skips onRawResponse and onData, including the non-2xx
            // status that post throws.
            callback?.onError(e)
            return
        }
        callback?.let {
            it.onRawResponse(body)
            if (it.shouldParse(body)) it.onData(body)
        }
    }

    private fun post(): String {
        val host = System.getProperty(HOST_SETTING)
        // Only the scheme, host and port are replaced, because URL.file is path plus query: a url
        // with /v1/items?page=2 is sent to the setting's value followed by /v1/items?page=2.
        val target = URL(url).let { if (host.isNullOrEmpty()) it else URL(host + it.file) }
        val conn = target.openConnection() as HttpURLConnection
        try {
            // A 15-second limit each for connecting and for reading; running past either throws
            // into onError.
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Params become one JSON object, and Kotlin's toByteArray encodes it as UTF-8,
            // matching the Content-Type header.
            conn.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
            val code = conn.responseCode
            // A status such as 404 throws IOException("HTTP 404"), so the body is never read.
            if (code !in 200..299) throw java.io.IOException("HTTP $code")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on every path, after success or after a throw.
            conn.disconnect()
        }
    }

    interface ResponseCallback {
        fun onError(e: Exception?)

        fun onRawResponse(r: String?) {}

        /**
         * Returning false stops onData after onRawResponse has already seen the body.
         */
        fun shouldParse(r: String?): Boolean = true

        fun onData(r: String?)
    }

    companion object {
        const val HOST_SETTING = "server.request.host"
    }
}
