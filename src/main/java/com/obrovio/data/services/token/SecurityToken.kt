/*
 * Holds the session token that Gson reads from the server's "Token" field.
 */
package com.obrovio.data.services.token

import com.google.gson.annotations.SerializedName

class SecurityToken(@SerializedName("Token") val token: String)
