/*
 * Tests the ConvertHtmlToPdf and ChangeBrightness actions of the PGUtil plugin, and the error both
 * give when arguments are missing. For the PDF test, the activity's web view is swapped for a
 * PrintingWebView with the same id. The plugin loads the HTML into it and installs its own
 * WebViewClient. When onPageFinished arrives, it prints through the view's adapter into a
 * temporary file and puts the original client back. The test waits for that client swap, fires
 * onPageFinished by hand, then awaits the result. The brightness test idles the main looper before
 * it reads the window attributes.
 */
package com.obrovio.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrovio.core.MainActivity;
import com.obrovio.core.PluginCall;
import com.obrovio.core.R;
import com.obrovio.core.globals.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaViews;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PGUtilPluginTest {
    private MainActivity activity;
    private CordovaPlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = CordovaViews.appView(activity).getPluginManager().getPlugin("PGUtil");
    }

    /** Robolectric's WebView renders nothing: this one prints its page as a real one would. */
    private static class PrintingWebView extends WebView {
        /**
         * This holds the attributes from the last onLayout, so the test can check which page size
         * the plugin asked for.
         */
        PrintAttributes laidOut;

        PrintingWebView(Context context) {
            super(context);
        }

        @Override
        public PrintDocumentAdapter createPrintDocumentAdapter(String name) {
            // The adapter always reports one page and writes the same fixed PDF text, whatever
            // HTML was loaded.
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
                    laidOut = newAttributes;
                    // Passing true reports that the layout changed, which leads the print
                    // framework to go on to onWrite.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).setPageCount(1).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        out.write("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        // On failure, the method reports the error and returns, so onWriteFinished
                        // is not called as well.
                        callback.onWriteFailed(e.getMessage());
                        return;
                    }
                    callback.onWriteFinished(pages);
                }
            };
        }
    }

    @Test
    public void convertHtmlToPdfWritesThePageIntoATemporaryPdf() throws Exception {
        // The plugin finds its view by R.id.webview, so the replacement takes the same id and the
        // same parent.
        WebView printView = activity.findViewById(R.id.webview);
        PrintingWebView webView = new PrintingWebView(activity);
        webView.setId(R.id.webview);
        ViewGroup parent = (ViewGroup) printView.getParent();
        parent.removeView(printView);
        parent.addView(webView);
        // A fresh client of known identity lets the loop detect when the plugin installs its own
        // client, and lets the last assertion check that it was restored.
        WebViewClient original = new WebViewClient();
        webView.setWebViewClient(original);

        PluginCall call = new PluginCall();
        assertTrue(plugin.execute("ConvertHtmlToPdf", new JSONArray("[{\"html\":\"<h1>Order 7</h1>\"}]"), call));
        // The loop polls at most 100 times at 50 ms each (about 5 s), idling the main looper on
        // each pass, and stops as soon as the client is no longer the original.
        for (int i = 0; i < 100 && shadowOf(webView).getWebViewClient() == original; i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
        // The HTML argument is passed unchanged to loadDataWithBaseURL.
        assertEquals("<h1>Order 7</h1>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // Robolectric's WebView never finishes loading a page, so the plugin's client is told by
        // hand that the page is done, and printing starts from there.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");

        File pdf = new File(new JSONObject(call.await().getMessage()).getString("path"));
        assertEquals(new File(Path.getTemporaryDir()), pdf.getParentFile());
        assertTrue(pdf.getName().endsWith(".pdf"));
        assertTrue(FileUtils.readFileToString(pdf, StandardCharsets.US_ASCII).startsWith("%PDF-"));
        // onLayout recorded the attributes the plugin requested, so this shows the plugin asked
        // for ISO A4 paper.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, webView.laidOut.getMediaSize());
        assertSame(original, shadowOf(webView).getWebViewClient());
    }

    @Test
    public void changeBrightnessSetsTheWindowsBrightness() throws Exception {
        // The level is a percentage: 75 becomes a window brightness of 0.75f.
        assertEquals(PluginResult.Status.OK.ordinal(), call("ChangeBrightness", "[{\"level\":75}]").getStatus());
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // With 101, out of the 0–100 range, the brightness becomes -1f, which
        // WindowManager.LayoutParams reads as no override, so the user's setting applies.
        call("ChangeBrightness", "[{\"level\":101}]");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void actionsWithoutArgumentsAnswerInsufficientParams() throws Exception {
        // An empty argument array makes each action answer ERROR with the
        // CommonError.InsuficientParams code instead of throwing.
        for (String action : new String[]{"ConvertHtmlToPdf", "ChangeBrightness"}) {
            PluginResult result = call(action, "[]");
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals(CommonError.InsuficientParams.value, new JSONObject(result.getMessage()).getInt("errorCode"));
        }
    }

    private PluginResult call(String action, String args) throws Exception {
        PluginCall call = new PluginCall();
        assertTrue(plugin.execute(action, new JSONArray(args), call));
        return call.await();
    }
}
