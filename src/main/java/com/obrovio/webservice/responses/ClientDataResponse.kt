/*
 * Gson model of a client's nick and name as the server sends them.
 */
package com.obrovio.webservice.responses

import com.google.gson.annotations.SerializedName

class ClientDataResponse(
        @SerializedName("Nick") val nick: String,
        @SerializedName("Name") val name: String)
