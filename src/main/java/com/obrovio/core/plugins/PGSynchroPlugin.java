/*
 * Answers the Cordova "SendData" action by pushing local data to the server through
 * SynchroManager, either for the named entities or for everything. execute dispatches the action,
 * and sendData(action, ...) moves argument parsing onto the Cordova thread pool. One of two
 * sendData overloads then runs the sync and reports through the callback. getError turns failures
 * into numeric codes, and per-entity sends are serialized through a static lock shared by all
 * instances.
 */
package com.obrovio.core.plugins;

import android.util.Log;

import com.obrovio.core.globals.Global;
import com.obrovio.core.managers.EntityManager;
import com.obrovio.core.managers.SynchroManager;
import com.obrovio.data.services.entities.EntityVersion;
import com.obrovio.webservice.objects.SoapException;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGSynchroPlugin extends BasePlugin {

    /**
     * Because it is static, every plugin instance shares it; only the per-entity syncSend calls
     * take it, so two named sends never overlap.
     */
    private static final Object mLock = new Object();

    /**
     * checkEntityNames throws this with the unknown name as its message, and getError reports it
     * as EntityNotFound (101).
     */
    private class EntityNotFoundException extends Exception {
        public EntityNotFoundException() {
            super();
        }

        public EntityNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Codes sent back to the caller: 100 when no names are given, 101 for an unknown entity, 102
     * for an IOException, 103 for a SoapException.
     */
    private enum SynchroError {
        MissingEntities(100),
        EntityNotFound(101),
        ConnectionError(102),
        ServerError(103);

        protected int value;

        private SynchroError(int value) {
            this.value = value;
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        Log.d("Plugin", action);

        // True is returned only for SendData, and the result arrives later through the callback;
        // for any other action false is returned, which Cordova reports as an invalid action.
        try {
            if (action.equals("SendData")) {
                this.sendData(action, args, callbackContext);
                return true;
            }
        } catch (Exception e) {
            this.error(callbackContext, action, e);
        }

        return false;
    }

    private void sendData(final String action, final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // The first argument may be an array or a single string; for example
                    // ["Orders","Clients"] gives two names and "Orders" gives one, while no
                    // argument at all sends everything.
                    if (args.length() > 0) {
                        JSONArray jEntityNames = args.optJSONArray(0);
                        String[] entityNames;

                        if (jEntityNames != null) {
                            entityNames = getStringArray(jEntityNames);
                        } else {
                            entityNames = new String[]{args.getString(0)};
                        }

                        sendData(callbackContext, entityNames);
                    } else {
                        sendData(callbackContext);
                    }
                } catch (Exception e) {
                    error(callbackContext, action, e);
                }
            }
        });
    }

    /**
     * Every name is validated before anything is sent, so one unknown name fails the request with
     * nothing synced; master entities pass validation but are then skipped. If a send throws
     * partway through, the entities before it stay sent.
     */
    private void sendData(CallbackContext callbackContext, String[] entityNames) throws JSONException {
        if (entityNames != null && entityNames.length > 0) {
            try {
                checkEntityNames(entityNames);

                for (String entityName : entityNames) {
                    if (!isMasterEntity(entityName)) {
                        EntityVersion entity = getEntity(entityName);

                        synchronized (mLock) {
                            SynchroManager.syncSend(getActivity().getApplicationContext(), entity);
                        }
                    }
                }

                callbackContext.success();
            } catch (Exception e) {
                // The error built by getError is logged under "SendData" with its errorMessage and
                // then returned to the caller as is.
                JSONObject jError = getError(e);
                String errorMessage = jError.getString("errorMessage");

                logError("SendData", errorMessage);
                callbackContext.error(jError);
            }
        } else {
            // Reached for an empty array argument, for example [[]], which getStringArray turns
            // into a zero-length array.
            this.sendErrorResponse(callbackContext, SynchroError.MissingEntities.value, "No entities set");
        }
    }

    /**
     * Sends everything with no entity list and without taking mLock.
     */
    private void sendData(CallbackContext callbackContext) throws JSONException {
        try {
            SynchroManager.syncSend(getActivity().getApplicationContext());

            callbackContext.success();
        } catch (Exception e) {
            JSONObject jError = getError(e);
            String errorMessage = jError.getString("errorMessage");

            logError("SendData", errorMessage);
            callbackContext.error(jError);
        }
    }

    /**
     * A null or empty array passes, and the check stops at the first name that doesn't exist.
     */
    private void checkEntityNames(String[] entityNames) throws EntityNotFoundException {
        if (entityNames != null && entityNames.length > 0) {
            for (String entityName : entityNames) {
                if (!checkIfEntityExists(entityName)) {
                    throw new EntityNotFoundException(entityName);
                }
            }
        }
    }

    /**
     * Entity existence, type and lookup are all resolved against the current schema version held
     * by Global._App.
     */
    private boolean checkIfEntityExists(String entityName) {
        return EntityManager.checkIfEntityExists(entityName, Global._App.getSchemaVersion());
    }

    private boolean isMasterEntity(String entityName) {
        return EntityManager.getEntityType(entityName, Global._App.getSchemaVersion()) == EntityManager.EntityType.Master;
    }

    private EntityVersion getEntity(String entityName) {
        return EntityManager.getEntity(entityName, Global._App.getSchemaVersion());
    }

    private String[] getStringArray(JSONArray jStrings) throws JSONException {
        int count = jStrings.length();
        String[] strings = new String[count];

        for (int i = 0; i < count; i++) {
            strings[i] = jStrings.getString(i);
        }

        return strings;
    }

    /**
     * The first matching exception type sets the code, and anything else stays
     * CommonError.GenericError. A null message falls back to the class's simple name, so a bare
     * NullPointerException reports "NullPointerException".
     */
    private JSONObject getError(Exception e) throws JSONException {
        int errorType = CommonError.GenericError.value;
        String message = e.getMessage();

        if (e instanceof IOException) {
            errorType = SynchroError.ConnectionError.value;
        } else if (e instanceof SoapException) {
            errorType = SynchroError.ServerError.value;
        } else if (e instanceof EntityNotFoundException) {
            errorType = SynchroError.EntityNotFound.value;
        }

        return getErrorResponse(errorType, message != null ? message : e.getClass().getSimpleName());
    }
}
