/*
 * Base of the REST clients. It builds a Retrofit instance for the base address with Gson
 * conversion, creates service interfaces from it, and turns a failed response into a
 * SoapException.
 */
package com.obrovio.webservice

import com.google.gson.JsonParser
import com.obrovio.webservice.objects.SoapException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class RestService(url: String?) {
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(url!!)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun getService(type: Class<*>): Any = retrofit.create(type)

    /**
     * The server's refusal: the "Message" of its JSON error reply, else the reply's text, else the
     * status line.
     */
    fun getException(response: Response<*>): SoapException {
        // A missing body becomes "", which makes the parse fail and falls back to the status line,
        // e.g. "404 Not Found".
        val body = response.errorBody()?.string().orEmpty()
        val message = try {
            JsonParser.parseString(body).asJsonObject.get("Message").asString
        } catch (e: Exception) {
            body.ifEmpty { "${response.code()} ${response.message()}" }
        }
        return SoapException(message)
    }
}
