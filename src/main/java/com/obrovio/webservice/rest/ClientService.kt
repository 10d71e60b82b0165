/*
 * Wraps two GET endpoints of the login API in blocking calls. Each method builds the IClient proxy
 * through getService and runs the call synchronously on the calling thread. On a non-success
 * status it throws whatever getException builds from the response. Otherwise it returns the parsed
 * body, which the nullable return type lets be null.
 */
package com.obrovio.webservice.rest

import com.obrovio.webservice.RestService
import com.obrovio.webservice.responses.ClientConfigResponse
import com.obrovio.webservice.responses.ClientDataResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import java.io.IOException

class ClientService(url: String): RestService(url) {

    @Throws(IOException::class)
    fun getClientsByCode(code: String): Array<ClientDataResponse>? {
        val service = getService(IClient::class.java) as IClient
        // execute() blocks until the response arrives, so callers must be on a thread that may
        // wait on network I/O.
        val response = service.getClientsByCode(code).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }
        return response.body()
    }

    @Throws(IOException::class)
    fun getConfigByClient(client: String): ClientConfigResponse? {
        val service = getService(IClient::class.java) as IClient
        val response = service.getConfigByClient(client).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }

        return response.body()
    }

    interface IClient {
        /**
         * Retrofit fills {code} from the code argument and URL-encodes it.
         */
        @GET("v1/login/code/{code}")
        fun getClientsByCode(@Path("code") code: String): Call<Array<ClientDataResponse>>

        /**
         * The client argument is substituted and encoded in the same way as code.
         */
        @GET("v1/login/config/{client}")
        fun getConfigByClient(@Path("client") client: String): Call<ClientConfigResponse>
    }

}
