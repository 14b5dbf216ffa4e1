/*
 * Builds a fresh request for each call, with an optional content type, and posts the body
 * synchronously on the caller's thread. The body is either the raw bytes as given or a list of
 * string maps turned into a JSON array of objects. The connection is opened, written, read and
 * disconnected inside one try, so any failure, such as a malformed URL or a timeout, goes to
 * onField before onSuccess can run.
 */
package com.seldetia.decorelink.net.util

import com.seldetia.decorelink.net.DLNetCallBack
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * One POST to the server address given at start plus a path. Every HTTP answer goes to onSuccess
 * with its code; a transport failure goes to onField with -1.
 */
class DLRequest private constructor() {

    companion object {
        //服务器地址，DLEngine.init 时设置
        @Volatile
        var serverUrl: String = ""

        private const val TIMEOUT = 15000

        fun build() = DLRequest()
    }

    private var contentType = "application/octet-stream"

    fun setContentType(contentType: String): DLRequest {
        this.contentType = contentType
        return this
    }

    fun requestFromStream(path: String, bytes: ByteArray, callBack: DLNetCallBack) {
        post(path, bytes, callBack)
    }

    fun requestFromJSON(path: String, list: List<Map<String, String>>, callBack: DLNetCallBack) {
        post(path, JSONArray(list.map { JSONObject(it) }).toString().toByteArray(), callBack)
    }

    private fun post(path: String, body: ByteArray, callBack: DLNetCallBack) {
        val answer = try {
            val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT
                connection.readTimeout = TIMEOUT
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
                val code = connection.responseCode
                // Codes of 400 and above carry their body on the error stream; a null stream gives
                // a null body, and that still reaches onSuccess.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                code to stream?.use { it.readBytes() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            callBack.onField(-1, e)
            return
        }
        // This call sits outside the try, so an exception thrown by the callback itself is not
        // turned into onField.
        callBack.onSuccess(answer.first, answer.second)
    }
}
