/*
 * Gson model of the e_return object; its numeric error is compared with ApiResponse's token codes.
 */
package com.obrovio.core.cordova

import com.google.gson.annotations.SerializedName

class ApiReturn(
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("error")
    val error: Int
)
