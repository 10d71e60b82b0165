/*
 * Calls the user endpoints of the login API: reading the signed-in user's configuration,
 * requesting a password reset and signing in. Each method builds the IUser proxy via getService
 * and executes the call synchronously. On a non-success status it throws what getException builds.
 * getUserConfig needs an existing SecurityToken, while signIn takes only client and user names and
 * returns a new token.
 */
package com.obrovio.webservice.rest

import com.obrovio.data.services.token.SecurityToken
import com.obrovio.webservice.RestService
import com.obrovio.webservice.responses.UserConfigResponse
import com.obrovio.webservice.rest.request.ResetPasswordRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import java.io.IOException

class UserService(url:String): RestService(url) {

    @Throws(IOException::class)
    fun getUserConfig(token: SecurityToken): UserConfigResponse? {
        val user = getService(IUser::class.java) as IUser
        val response = user.getUserConfig(token.token).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }
        return response.body()
    }

    @Throws(IOException::class)
    fun resetPassword(request: ResetPasswordRequest) {
        val service = getService(IUser::class.java) as IUser
        // Only the status is checked here; the Void response carries no body to return.
        val response = service.resetPassword(request).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }
    }

    /**
     * Signs a user of a client in: a new token, with which the user's old one stops being valid.
     */
    @Throws(IOException::class)
    fun signIn(client: String, user: String): SecurityToken {
        val service = getService(IUser::class.java) as IUser
        // The map is serialized by the configured converter as a JSON object with Client and User
        // keys, whose spelling must match what the server reads.
        val response = service.signIn(mapOf("Client" to client, "User" to user)).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }
        // The !! throws NullPointerException when a successful response has no body, unlike the
        // other methods, which return null in that case.
        return response.body()!!
    }

    interface IUser {
        @GET("v1/login/config/user")
        fun getUserConfig(@Header("Authorization") token: String): Call<UserConfigResponse>

        @POST("v1/users/password_reset")
        fun resetPassword(@Body request: ResetPasswordRequest): Call<Void>

        @POST("v1/login/signin")
        fun signIn(@Body request: Map<String, String>): Call<SecurityToken>
    }

}
