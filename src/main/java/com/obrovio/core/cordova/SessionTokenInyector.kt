package com.obrovio.core.cordova

import com.obrovio.core.globals.Global
import com.obrovio.data.services.token.SecurityToken
import com.obrovio.webservice.rest.UserService

/**
 * The app's session: the signed-in client and user with their current token. The app's login
 * fills it; renewToken() signs the same client and user in again.
 */
object SessionTokenInyector : ITokenInyector {
    @Volatile var client: String = ""
    @Volatile var user: String = ""
    @Volatile var securityToken: SecurityToken? = null

    override fun getToken(): String = securityToken?.token ?: ""

    override fun renewToken() {
        securityToken = UserService(Global._ServerUrl).signIn(client, user)
    }
}
