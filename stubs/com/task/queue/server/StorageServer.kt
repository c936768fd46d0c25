// Stand-in for the attribution storage server (it can't be had here): a small HTTP server on
// loopback that keeps every object uploaded to it (PUT <path>). The setting "task.queue.host"
// points the app's upload queue (com.task.queue.TaskHandler) at it.
package com.task.queue.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class StorageServer {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The objects received, by path (without the leading "/"). */
    val objects = ConcurrentHashMap<String, ByteArray>()

    /** What the setting "task.queue.host" takes to point the upload queue here. */
    val host: String
        get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            val code = if (exchange.requestMethod == "PUT") {
                objects[exchange.requestURI.path.removePrefix("/")] = exchange.requestBody.readBytes()
                200
            } else 405
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
    }

    fun start(): StorageServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
