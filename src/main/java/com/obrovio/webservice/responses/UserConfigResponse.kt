/*
 * Holds a user configuration read from JSON, with Gson filling each Int from the capitalized field
 * name in its annotation.
 */
package com.obrovio.webservice.responses

import com.google.gson.annotations.SerializedName

class UserConfigResponse (
        @SerializedName("SetDataMode") val setDataMode: Int,
        @SerializedName("MsgConfig") val msgConfig: Int) {

    companion object {
        const val MSG_DEFAULT = 0
        const val MSG_NOT_CREATE = 1
    }
}
