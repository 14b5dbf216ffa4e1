/*
 * Stand-in for the key server (test scope: the tests and the README example use it). It listens
 * on 127.0.0.1 at a free port: a POST under /dkserver-icce/dkm/app/ is answered 200 with the
 * request's own bytes; a POST to /dkserver-log/exceptionLog/upload keeps the JSON records and is
 * answered 200; anything else is answered 404.
 */
package com.seldetia.decorelink.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class KeyServerStub : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The fault-log records uploaded so far. */
    val faultLogs = CopyOnWriteArrayList<JSONObject>()

    /** The paths that requests came to, in order. */
    val paths = CopyOnWriteArrayList<String>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.use { it.readBytes() }
            val path = exchange.requestURI.path
            paths.add(path)
            val answer = when {
                exchange.requestMethod != "POST" -> null
                path.startsWith("/dkserver-icce/dkm/app/") -> body
                path == "/dkserver-log/exceptionLog/upload" -> {
                    val records = JSONArray(String(body))
                    for (i in 0 until records.length()) faultLogs.add(records.getJSONObject(i))
                    "{\"code\":200}".toByteArray()
                }
                else -> null
            }
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, answer?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> answer?.let { out.write(it) } }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
