package org.apache.cordova;

/** Reaches a CordovaActivity's web view, as Cordova's own classes do. */
public class CordovaViews {
    public static CordovaWebView appView(CordovaActivity activity) {
        return activity.appView;
    }
}
