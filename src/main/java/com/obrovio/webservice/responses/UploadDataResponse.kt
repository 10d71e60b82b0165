/*
 * Gson model of an upload reply, carrying the id the server gave it.
 */
package com.obrovio.webservice.responses

import com.google.gson.annotations.SerializedName

class UploadDataResponse(@SerializedName("Id") val id: String)
