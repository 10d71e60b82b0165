/*
 * Runs one HTTP request at a time over HttpURLConnection, adds the token header from the injector,
 * and returns the whole body buffered in memory. The connection stays in a field after
 * getInputStream, so the response code, message and headers can be read afterwards. Before any
 * request or after disconnect, those getters return 0, an empty string or an empty map. Each
 * getInputStream call first closes the previous connection.
 */
package com.obrovio.core.cordova

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.apache.commons.io.IOUtils

class ConnectionHandler(
    private val tokenInyector: ITokenInyector
) {
    private var urlConnection: HttpURLConnection? = null

    @Throws(IOException::class)
    fun getInputStream(
        url: String,
        method: String,
        headers: Map<String, String>,
        payload: String? = null
    ): InputStream {
        disconnect()

        urlConnection = (URL(url).openConnection() as HttpURLConnection)
            .apply {
                requestMethod = method

                for ((key, value) in headers) {
                    setRequestProperty(key, value)
                }

                // Set after the caller's headers, so it overwrites any caller header with the same
                // name.
                setRequestProperty("obrovio-token", tokenInyector.getToken())

                // The body is written only when it is non-empty; a null or empty payload sends no
                // body.
                if (payload != null && payload.isNotEmpty()) {
                    doOutput = true

                    val bufferedOutputStream = BufferedOutputStream(outputStream)

                    bufferedOutputStream.write(payload.toByteArray())
                    bufferedOutputStream.flush()
                    bufferedOutputStream.close()
                }
            }
        val connection = urlConnection!!
        // A status of 400 or above reads the error stream, so error bodies come back instead of
        // throwing. A null stream becomes an empty body.
        val stream = if (connection.responseCode >= 400) connection.errorStream else connection.inputStream

        return ByteArrayInputStream(if (stream == null) ByteArray(0) else IOUtils.toByteArray(stream))
    }

    @Throws(IOException::class)
    fun getResponseCode(): Int =
        urlConnection?.responseCode ?: 0

    @Throws(IOException::class)
    fun getResponseMessage(): String =
        urlConnection?.responseMessage ?: ""

    fun getResponseHeaders(): Map<String, List<String>> =
        urlConnection?.headerFields ?: emptyMap<String, List<String>>()

    fun disconnect() {
        urlConnection?.disconnect()
        urlConnection = null
    }
}
