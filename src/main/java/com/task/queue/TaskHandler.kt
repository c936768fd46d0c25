/*
 * submit returns at once, and tasks run in submission order on the executor's one thread. Any
 * exception from upload, including a missing host setting or a non-2xx status, reaches onFailed.
 * On that thread the listener hears either onSuccess or onFailed.
 */
package com.task.queue

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Uploads submitted tasks one after another on a background thread: an HTTP PUT of the content to
 * <storage host>/<path>. The setting "task.queue.host" (a system property such as
 * "http://127.0.0.1:8080") names the storage server; without it every upload fails.
 */
object TaskHandler {
    const val HOST_SETTING = "task.queue.host"

    /**
     * One thread for the object's whole life, so a slow upload delays every later one.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun submit(task: Task<out Any>) {
        executor.execute {
            try {
                upload(task)
                // onSuccess runs inside the try, so an exception it throws also reaches onFailed
                // for the same task.
                task.listener?.onSuccess(task.name, task)
            } catch (e: Exception) {
                task.listener?.onFailed(task.name, task, e)
            }
        }
    }

    private fun upload(task: Task<out Any>) {
        val host = System.getProperty(HOST_SETTING) ?: throw IOException("no storage server set ($HOST_SETTING)")
        // trimEnd leaves exactly one slash between host and path: host "H/" and path "a/b" give
        // "H/a/b".
        val connection = URL("${host.trimEnd('/')}/${task.path}").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "PUT"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/octet-stream")
            connection.outputStream.use { it.write(task.toBytes()) }
            val code = connection.responseCode
            // A status outside 200..299 fails the task with its path and code in the message; the
            // response body is never read.
            if (code !in 200..299) throw IOException("upload of ${task.path} answered $code")
        } finally {
            connection.disconnect()
        }
    }
}
