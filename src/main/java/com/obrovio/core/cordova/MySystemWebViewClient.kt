/*
 * Intercepts WebView requests whose URL matches the /apps/<letters>/api/v1/ pattern and performs
 * them natively through ConnectionHandler. This attaches the token header and replays the request
 * body that PayloadRecorder captured from JavaScript. If the JSON reply has error 1006 or 1007 in
 * e_return, the token is renewed and the request repeated once, and the second response is
 * returned. The final connection's status, message and headers are copied into a
 * WebResourceResponse typed as JSON, and any failure falls back to the default Cordova response.
 */
package com.obrovio.core.cordova

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.obrovio.utils.Regex
import com.obrovio.utils.serializer.JsonHelper
import org.apache.commons.io.IOUtils
import org.apache.cordova.engine.SystemWebViewClient
import org.apache.cordova.engine.SystemWebViewEngine

class MySystemWebViewClient(
    parentEngine: SystemWebViewEngine?,
    private val payloadRecorder: PayloadRecorder,
    private val tokenInyector: ITokenInyector
): SystemWebViewClient(parentEngine) {
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // Computed first for every request, because it is the result for non-matching URLs and for
        // failures.
        val defaultResponse = super.shouldInterceptRequest(view, request)

        if (request == null || request.url == null) {
            return defaultResponse
        }

        val url = request.url.toString()

        if (Regex.validate("\\/apps\\/[a-z]+\\/api\\/v1\\/.*", url)) {
            val method = request.method
            val headers = request.requestHeaders
            // WebResourceRequest carries no body, so the body is looked up by method and URL; it
            // is null when nothing was recorded.
            val payload = payloadRecorder.getPayload(request.method, url)

            val connectionHandler = ConnectionHandler(tokenInyector)

            try {
                val inputStream = connectionHandler.getInputStream(url, method, headers, payload)

                val responseBody = IOUtils.toString(inputStream, "UTF-8")

                // If the body is not valid JSON, parsing throws and the original body is passed
                // through unchanged.
                val responseStream = try {
                    val apiResponse = JsonHelper.fromJson(responseBody, ApiResponse::class.java) as ApiResponse

                    if (apiResponse.eReturn != null && (apiResponse.eReturn.error == ApiResponse.MISSING_TOKEN || apiResponse.eReturn.error == ApiResponse.INVALID_TOKEN)) { // Invalid token
                        tokenInyector.renewToken()

                        // The retry replaces the connection held by connectionHandler, so the
                        // code, message and headers read below describe the retry.
                        connectionHandler.getInputStream(url, method, headers, payload)
                    } else {
                        IOUtils.toInputStream(responseBody, "UTF-8")
                    }
                } catch (e: Exception) {
                    IOUtils.toInputStream(responseBody, "UTF-8")
                }

                val responseCode = connectionHandler.getResponseCode()
                val responseMessage = connectionHandler.getResponseMessage()
                val responseHeaders = connectionHandler.getResponseHeaders()
                val filteredResponseHeaders = mutableMapOf<String, String>()

                // Multi-valued headers are joined with ", ". Entries with a null key, such as the
                // status line, or with no values are dropped.
                for ((key, value) in responseHeaders) {
                    if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
                        filteredResponseHeaders[key] = value.joinToString(", ")
                    }
                }

                val webResourceResponse = WebResourceResponse(
                    "application/json",
                    "UTF-8",
                    responseCode,
                    responseMessage,
                    filteredResponseHeaders,
                    responseStream
                )

                // The body is already buffered in memory, so disconnecting here leaves the
                // response stream readable.
                try {
                    connectionHandler.disconnect()
                } catch (exception: Exception) {
                }

                return webResourceResponse
            } catch (e: Exception) {
                connectionHandler.disconnect()

                return defaultResponse
            }
        } else {
            return defaultResponse
        }
    }
}
