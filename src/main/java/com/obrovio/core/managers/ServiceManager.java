/*
 * Sends a password-reset request to the server at Global._ServerUrl, building a fresh UserService
 * for each call.
 */
package com.obrovio.core.managers;

import com.obrovio.core.globals.Global;
import com.obrovio.webservice.rest.UserService;
import com.obrovio.webservice.rest.request.ResetPasswordRequest;

import java.io.IOException;

public class ServiceManager {

    public static void resetPassword(ResetPasswordRequest request) throws IOException {
        new UserService(Global._ServerUrl).resetPassword(request);
    }
}
