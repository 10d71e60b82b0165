package com.obrovio.core.cordova

interface ITokenInyector {
    /** The current token, "" when there is none. */
    fun getToken(): String

    /** Signs the session in again, so that getToken() gives a valid token. */
    fun renewToken()
}
