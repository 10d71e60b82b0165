/*
 * Robolectric checks of startup. One covers the main activity's web view, its client, the hidden
 * print view and the registered plugins. The other covers the reset-password screen's opening
 * texts and send button.
 */
package com.obrovio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.obrovio.core.activities.ResetPasswordActivity;
import com.obrovio.core.cordova.MySystemWebViewClient;
import com.obrovio.core.plugins.PGMediaPlugin;
import com.obrovio.core.plugins.PGSynchroPlugin;
import com.obrovio.core.plugins.PGUtilPlugin;

import org.apache.cordova.CordovaViews;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityLoadsTheLaunchPageWithThePluginsAndTheProxyClient() {
        // setup() runs onCreate through onResume, so MainActivity has loaded its launch page by
        // the next line.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = (WebView) CordovaViews.appView(activity).getView();
        // The URL is the assertion message, so a failure shows which page loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().endsWith("/index.html"));
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MySystemWebViewClient);
        // This is the hidden WebView that MainActivity adds for printing.
        assertNotNull(activity.findViewById(R.id.webview));

        PluginManager plugins = CordovaViews.appView(activity).getPluginManager();
        // Each name must map to its class in the Cordova configuration.
        assertTrue(plugins.getPlugin("PGSynchro") instanceof PGSynchroPlugin);
        assertTrue(plugins.getPlugin("PGUtil") instanceof PGUtilPlugin);
        assertTrue(plugins.getPlugin("PGMedia") instanceof PGMediaPlugin);
    }

    @Test
    public void resetPasswordOpensWithItsTextsAndADisabledSendButton() {
        // No server is started here, so only the screen's opening state is checked.
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        assertEquals("Reset password", activity.getTitle().toString());
        assertEquals("User", ((EditText) activity.findViewById(R.id.edit_user)).getHint().toString());
        assertEquals("Email", ((EditText) activity.findViewById(R.id.edit_email)).getHint().toString());
        assertEquals("Client", ((EditText) activity.findViewById(R.id.edit_client)).getHint().toString());
        Button send = activity.findViewById(R.id.button_send);
        assertEquals("Send", send.getText().toString());
        // With every field empty, the button starts disabled and half transparent, at alpha 0.5.
        assertFalse(send.isEnabled());
        assertEquals(0.5f, send.getAlpha(), 0f);
    }
}
