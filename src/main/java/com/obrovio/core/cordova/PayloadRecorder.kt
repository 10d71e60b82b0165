/*
 * Stores request bodies reported from JavaScript under a "method-url" key so the WebView client
 * can replay them. A later recording for the same key replaces the earlier one, and this class has
 * no removal.
 */
package com.obrovio.core.cordova

import android.webkit.JavascriptInterface
import java.util.concurrent.ConcurrentHashMap

class PayloadRecorder {
    private val payloadMap: MutableMap<String, String> = ConcurrentHashMap()

    @JavascriptInterface
    fun recordPayload(method: String, url: String, payload: String) {
        val id = "${method}-${url}"

        payloadMap[id] = payload
    }

    fun getPayload(method: String, url: String): String? {
        val id = "${method}-${url}"

        return payloadMap[id]
    }
}
