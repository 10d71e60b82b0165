/*
 * Posts one entity's changes to v1/synchro/{entity} on the configured server. The session token
 * goes in the Authorization header and the JSON text is the body.
 */
package com.obrovio.webservice.rest

import com.obrovio.webservice.RestService
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import java.io.IOException

class SynchroService(url: String?) : RestService(url) {

    /**
     * Sends an entity's changes (a JSON array). Throws the server's refusal on non-2xx.
     */
    @Throws(IOException::class)
    fun sendChanges(token: String, entity: String, changes: String) {
        val service = getService(ISynchro::class.java) as ISynchro
        // execute() runs the call on the current thread, so callers must stay off Android's main
        // thread.
        val response = service.sendChanges(token, entity, changes.toRequestBody("application/json".toMediaType())).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }
    }

    /**
     * Retrofit builds the request from these annotations, and Call<Void> ignores any reply body.
     */
    interface ISynchro {
        @POST("v1/synchro/{entity}")
        fun sendChanges(@Header("Authorization") token: String,
                        @Path("entity") entity: String,
                        @Body changes: RequestBody): Call<Void>
    }
}
