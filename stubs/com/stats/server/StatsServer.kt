// Stand-in for the statistics server (it can't be had here): a small HTTP server on loopback.
// It keeps every upload batch it receives and answers the config request in the form
// com.sdk.statistics.internal.config.ConfigResponse reads. The setting "server.request.host"
// points the app's client (com.server.request) at it.
package com.stats.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StatsServer(private val delaySeconds: Int = 4 * 60 * 60) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The upload batches received, in order. */
    val batches = CopyOnWriteArrayList<JSONObject>()

    /** What the setting "server.request.host" takes to point the client here. */
    val host: String
        get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/api/userInfo/data/save") { exchange ->
            batches.add(JSONObject(exchange.requestBody.bufferedReader().readText()))
            answer(exchange, JSONObject().put("code", 0))
        }
        server.createContext("/api/userInfo/config/find") { exchange ->
            answer(exchange, JSONObject().put("type", 2).put("delaySeconds", delaySeconds))
        }
    }

    private fun answer(exchange: com.sun.net.httpserver.HttpExchange, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start(): StatsServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
