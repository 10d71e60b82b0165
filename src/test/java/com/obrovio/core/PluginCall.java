/*
 * A test CallbackContext that keeps the latest plugin result. It lets a test wait for that result
 * while Robolectric's paused main looper is run by hand.
 */
package com.obrovio.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The callback of one plugin call: keeps the plugin's answer.
 */
public class PluginCall extends CallbackContext {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile PluginResult result;

    public PluginCall() {
        super("test", null);
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        result = pluginResult;
        done.countDown();
    }

    /** Runs the main looper until the plugin has answered. */
    public PluginResult await() throws InterruptedException {
        // Up to 200 waits of 50 ms, about 10 seconds, idling the main looper between them so that
        // posted answers can run.
        for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (result == null) throw new AssertionError("the plugin did not answer");
        return result;
    }
}
