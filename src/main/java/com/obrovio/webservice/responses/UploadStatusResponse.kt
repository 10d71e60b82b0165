/*
 * Gson model of an upload's status and file name as the server reports them.
 */
package com.obrovio.webservice.responses

import com.google.gson.annotations.SerializedName

class UploadStatusResponse(
        @SerializedName("Status") val status: String,
        @SerializedName("FileName") val fileName: String)
