/*
 * Sends a data file to the entities API and lets the caller follow that upload by id. uploadFile
 * posts the raw body, getStatus reads the processing state, and getResult fetches the resulting
 * entity data. The id for the last two is a string the caller supplies. Every method sends
 * token.token unchanged as the Authorization header and runs the call synchronously. On a
 * non-success status it throws what getException builds, and otherwise returns the body, which may
 * be null.
 */
package com.obrovio.webservice.rest

import com.obrovio.data.services.token.SecurityToken
import com.obrovio.webservice.RestService
import com.obrovio.webservice.responses.EntityDataResponse
import com.obrovio.webservice.responses.UploadDataResponse
import com.obrovio.webservice.responses.UploadStatusResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import java.io.IOException

/**
 * The url is nullable here and is handed unchanged to RestService.
 */
class UploadService (url: String?) : RestService(url){

    @Throws(IOException::class)
    fun uploadFile(token: SecurityToken, fileName: String, file: RequestBody): UploadDataResponse? {
        val upload = getService(IUpload::class.java) as IUpload
        // No prefix is added to token.token, so the Authorization header carries exactly that
        // string, and the file name travels only as a header.
        val response = upload.uploadFile(token.token, fileName, file).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }

        return response.body()
    }

    @Throws(IOException::class)
    fun getStatus(token: SecurityToken, id: String): UploadStatusResponse? {
        val upload = getService(IUpload::class.java) as IUpload
        val response = upload.getStatus(token.token, id).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }

        return response.body()
    }

    @Throws(IOException::class)
    fun getResult(token: SecurityToken, id: String): EntityDataResponse? {
        val upload = getService(IUpload::class.java) as IUpload
        val response = upload.getResult(token.token, id).execute()
        if (!response.isSuccessful) {
            throw getException(response)
        }

        return response.body()
    }

    interface IUpload {
        /**
         * The body is sent as given, so its content and media type are whatever the caller put
         * into the RequestBody.
         */
        @POST("v1/entities/datafile")
        fun uploadFile(@Header("Authorization") token: String,
                       @Header("FileName") fileName: String,
                       @Body file: RequestBody): Call<UploadDataResponse>

        /**
         * Retrofit fills {id} from the id argument and URL-encodes it.
         */
        @GET("v1/entities/datafile/{id}/status")
        fun getStatus(@Header("Authorization") token: String,
                      @Path("id") id: String): Call<UploadStatusResponse>

        /**
         * This uses the same id and token as the status call, but its body is parsed into
         * EntityDataResponse.
         */
        @GET("v1/entities/datafile/{id}/result")
        fun getResult(@Header("Authorization") token: String,
                      @Path("id") id: String): Call<EntityDataResponse>
    }
}
