/*
 * Gson model of a client's configuration reply: its name and schema version.
 */
package com.obrovio.webservice.responses

import com.google.gson.annotations.SerializedName

class ClientConfigResponse(
        @SerializedName("Name") val name: String,
        @SerializedName("SchemaVersion") val schemaVersion: Int)
