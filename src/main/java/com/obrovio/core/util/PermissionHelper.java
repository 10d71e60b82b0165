/*
 * Checks and requests Android runtime permissions for a plain Activity or a Cordova plugin. A
 * shared preference keyed by the permission name records whether the app has asked before.
 * getPermissionStatus combines that flag with the system's rationale answer to tell an ordinary
 * denial from a "don't ask again" one. The dialog-taking requestPermission overloads use that
 * status to choose among a rationale dialog, a settings dialog and the system prompt.
 */
package com.obrovio.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrovio.core.managers.PreferencesManager;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class PermissionHelper {
    public static final int PERMISSION_STATUS_GRANTED = 0;
    public static final int PERMISSION_STATUS_DENIED = 1;
    public static final int PERMISSION_STATUS_NEVER_ASK = 2;

    /**
     * Before API 23 permissions come with installation, so this is true without asking the system.
     */
    public static boolean hasPermission(Context context, String permission) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The system's rationale check is false both before the first request and after "don't ask
     * again". The stored first-ask flag tells these apart, so a permission that was never
     * requested reports DENIED.
     */
    public static int getPermissionStatus(Activity context, String permission) {
        if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            if (isPermissionFirstAsked(context, permission)) {
                return PERMISSION_STATUS_DENIED;
            } else {
                if(ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    //Denegado sin opción de no volver a preguntar
                    return PERMISSION_STATUS_DENIED;
                } else {
                    //Denegado con opción de no volver a preguntar
                    return PERMISSION_STATUS_NEVER_ASK;
                }
            }
        } else {
            return PERMISSION_STATUS_GRANTED;
        }
    }

    public static void requestPermission(Activity appCompatActivity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(appCompatActivity,
                new String[]{permission},
                requestCode);
    }

    /**
     * Does nothing when the permission is granted. On DENIED, a given rationale dialog replaces
     * the system prompt, so the caller must request again after it. On NEVER_ASK the settings
     * dialog is shown if given; otherwise the prompt is sent anyway and the first-ask flag is
     * cleared.
     */
    public static void requestPermission(Activity appCompatActivity, String permission, int requestCode, AlertDialog rationaleAlertDialog, AlertDialog settingAlertDialog) {
        int status = getPermissionStatus(appCompatActivity, permission);

        if(status == PERMISSION_STATUS_DENIED) {
            if(rationaleAlertDialog != null && ActivityCompat.shouldShowRequestPermissionRationale(appCompatActivity, permission)) {
                rationaleAlertDialog.show();
            } else {
                ActivityCompat.requestPermissions(appCompatActivity,
                        new String[]{permission},
                        requestCode);

                setPermissionAlreadyAsked(appCompatActivity, permission);
            }
        } else if(status == PERMISSION_STATUS_NEVER_ASK) {
            if(settingAlertDialog != null) {
                settingAlertDialog.show();
            } else {
                ActivityCompat.requestPermissions(appCompatActivity,
                        new String[]{permission},
                        requestCode);

                setPermissionAlreadyAsked(appCompatActivity, permission);
            }
        }
    }

    /**
     * Requests without checking status and marks the permission as asked. Cordova delivers the
     * result to plugin with requestCode.
     */
    public static void requestPermission(CordovaInterface cordova, CordovaPlugin plugin, String permission, int requestCode) {

        cordova.requestPermission(plugin, requestCode, permission);
        setPermissionAlreadyAsked(cordova.getActivity(), permission);
    }

    /**
     * Same decisions as the Activity overload, with the prompt sent through Cordova.
     */
    public static void requestPermission(CordovaInterface cordova, CordovaPlugin plugin, String permission, int requestCode, AlertDialog rationaleAlertDialog, AlertDialog settingAlertDialog) {
        Activity context = cordova.getActivity();
        int status = getPermissionStatus(context, permission);

        if(status == PERMISSION_STATUS_DENIED) {
            if(rationaleAlertDialog != null && ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                rationaleAlertDialog.show();
            } else {
                cordova.requestPermission(plugin, requestCode, permission);

                setPermissionAlreadyAsked(context, permission);
            }
        } else if(status == PERMISSION_STATUS_NEVER_ASK) {
            if(settingAlertDialog != null) {
                settingAlertDialog.show();
            } else {
                cordova.requestPermission(plugin, requestCode, permission);
                setPermissionAlreadyAsked(context, permission);
            }
        }
    }

    private static boolean isPermissionFirstAsked(Context context, String permission) {
        // Stays true until setPermissionAlreadyAsked stores false under the permission's name.
        return PreferencesManager.getBooleanPreference(context, permission, true);
    }

    private static void setPermissionAlreadyAsked(Context context, String permission) {
        // Writes only on the first request; later calls find false and leave the preference alone.
        boolean firstTime = PreferencesManager.getBooleanPreference(context, permission, true);
        if (firstTime) {
            PreferencesManager.putBooleanPreference(context, permission, false);
        }
    }
}
