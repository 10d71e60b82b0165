package com.obrovio.core.cordova

import android.webkit.JavascriptInterface

class PayloadRecorder {
    private val payloadMap: MutableMap<String, String> = mutableMapOf()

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
