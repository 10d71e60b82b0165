/*
 * Gson body of a password reset: client, user and email, under the server's capitalized names.
 */
package com.obrovio.webservice.rest.request

import com.google.gson.annotations.SerializedName

class ResetPasswordRequest(
        @SerializedName("Client") val client: String,
        @SerializedName("User") val user: String,
        @SerializedName("Email") val email: String)
