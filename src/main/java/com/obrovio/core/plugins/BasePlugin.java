/*
 * Gives every Cordova plugin of the app the same error path. error turns an exception into a
 * GenericError reply and logs it under the action name. sendErrorResponse wraps a code and a
 * message into the JSON object that getErrorResponse builds. The callbackContext field holds the
 * call a subclass is answering, for replies sent after execute has returned.
 */
package com.obrovio.core.plugins;

import android.app.Activity;
import android.util.Log;

import com.obrovio.utils.serializer.JsonHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every plugin of the app shares: the call it answers and its error replies, a JSON object
 * {"errorCode": code, "errorMessage": message}.
 */
public abstract class BasePlugin extends CordovaPlugin {
    protected CallbackContext callbackContext;

    public Activity getActivity() {
        return cordova.getActivity();
    }

    /** Answers the call with the exception's message as a generic error. */
    public void error(CallbackContext callbackContext, String action, Exception e) {
        // Some exceptions carry no message, e.g. a bare NullPointerException, so the class name is
        // sent instead.
        String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();

        logError(action, message);
        sendErrorResponse(callbackContext, CommonError.GenericError.value, message);
    }

    public void sendErrorResponse(CallbackContext callbackContext, int code, String message) {
        try {
            callbackContext.error(getErrorResponse(code, message));
        } catch (JSONException e) {
            // If the JSON object cannot be built, the page still gets the bare message as its
            // error.
            callbackContext.error(message);
        }
    }

    public JSONObject getErrorResponse(int code, String message) throws JSONException {
        JSONObject jError = new JSONObject();
        jError.put("errorCode", code);
        jError.put("errorMessage", message);
        return jError;
    }

    public void sendInsuficientParams(CallbackContext callbackContext) {
        sendErrorResponse(callbackContext, CommonError.InsuficientParams.value, "Insufficient params");
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public JSONObject getJsonObject(Object object) throws JSONException {
        return new JSONObject(JsonHelper.toJson(object));
    }
}
