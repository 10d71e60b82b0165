/*
 * Gson model of an entity data reply: its rows, each as a string.
 */
package com.obrovio.webservice.responses

import com.google.gson.annotations.SerializedName

class EntityDataResponse(@SerializedName("Rows") val rows: Array<String>)
