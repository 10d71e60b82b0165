/*
 * Gson model of an API reply's e_return object, with the error numbers that signal a missing or
 * invalid token.
 */
package com.obrovio.core.cordova

import com.google.gson.annotations.SerializedName

class ApiResponse(
    @SerializedName("e_return")
    val eReturn: ApiReturn?
) {
    companion object {
        const val MISSING_TOKEN: Int = 1006
        const val INVALID_TOKEN: Int = 1007
    }
}
