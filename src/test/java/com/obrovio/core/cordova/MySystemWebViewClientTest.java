/*
 * Checks that the WebView client installed by the activity answers API requests to the stub server
 * itself, forwarding each request's body and session token, and that it renews the token when it
 * is absent or rejected. setUp starts the stub server, builds the activity, fetches the
 * PayloadRecorder JavaScript interface registered on its WebView, and signs in. A
 * WebResourceRequest carries no body, so each test first hands the body to the recorder under the
 * same method and URL. It then sends a matching request through intercept, which calls the
 * client's shouldInterceptRequest directly.
 */
package com.obrovio.core.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.obrovio.core.MainActivity;
import com.obrovio.core.StubServer;
import com.obrovio.data.services.token.SecurityToken;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.cordova.CordovaViews;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySystemWebViewClientTest {
    private String url;
    private WebView webView;
    private PayloadRecorder recorder;

    @Before
    public void setUp() throws Exception {
        url = StubServer.start();
        webView = (WebView) CordovaViews.appView(Robolectric.buildActivity(MainActivity.class).setup().get()).getView();
        // The recorder is the object the page's JavaScript would call to pass a request body; the
        // tests call it directly instead.
        recorder = (PayloadRecorder) shadowOf(webView).getJavascriptInterface("PayloadRecorder");
        StubServer.signIn("acme", "jdoe");
    }

    @Test
    public void apiRequestsReachTheServerWithTheirBodyAndToken() throws Exception {
        String items = url + "apps/orders/api/v1/items/1";
        // The body is recorded before the POST is intercepted, because the intercepted request can
        // only get its payload from the recorder.
        recorder.recordPayload("POST", items, "{\"Id\":1,\"Units\":4}");

        WebResourceResponse posted = intercept("POST", items);
        assertEquals(200, posted.getStatusCode());
        assertEquals("OK", posted.getReasonPhrase());
        assertEquals("application/json", posted.getResponseHeaders().get("Content-Type"));
        // A GET of the same item returns exactly what the POST stored, which shows the recorded
        // body reached the server.
        assertEquals("{\"Id\":1,\"Units\":4}", body(intercept("GET", items)));
        WebResourceResponse missing = intercept("GET", url + "apps/orders/api/v1/items/99");
        assertEquals(404, missing.getStatusCode());
        assertTrue(body(missing).contains("Not found"));

        // A null response means the client leaves the request to the WebView: non-API paths on the
        // server and API paths on another host are not intercepted.
        assertNull(intercept("GET", url + "www/index.html"));
        assertNull(intercept("GET", "http://localhost:1/apps/orders/api/v1/items/1"));
    }

    @Test
    public void aMissingOrStaleTokenIsRenewedAndTheRequestRetried() throws Exception {
        String items = url + "apps/orders/api/v1/items/2";
        recorder.recordPayload("PUT", items, "{\"Id\":2}");

        // With no token, the client signs in again before sending, so the PUT still succeeds and
        // leaves a non-empty token behind.
        SessionTokenInyector.INSTANCE.setSecurityToken(null);
        assertEquals("{\"Id\":2}", body(intercept("PUT", items)));
        assertNotEquals("", SessionTokenInyector.INSTANCE.getToken());

        // A token the server rejects is replaced and the request retried, so the GET still returns
        // the stored body and the stale value is gone.
        SessionTokenInyector.INSTANCE.setSecurityToken(new SecurityToken("stale"));
        assertEquals("{\"Id\":2}", body(intercept("GET", items)));
        assertNotEquals("stale", SessionTokenInyector.INSTANCE.getToken());
    }

    private WebResourceResponse intercept(String method, String address) {
        // The fake request supplies only a URL, a method and a JSON content type; it is never for
        // the main frame, a redirect or a user gesture.
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(address); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Content-Type", "application/json"); }
        });
    }

    private static String body(WebResourceResponse response) throws Exception {
        return IOUtils.toString(response.getData(), StandardCharsets.UTF_8);
    }
}
