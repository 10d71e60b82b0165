/*
 * Answers two Cordova actions: converting an HTML string into a PDF file in the temporary
 * directory, and setting the activity window's screen brightness. execute dispatches each action,
 * whose JSON argument is parsed into a request object on the Cordova thread pool. Work that
 * touches views or the window then moves to the UI thread. For a PDF, the HTML is loaded into the
 * activity's webview, onPageFinished is caught through a temporary WebViewClient, and the page is
 * printed through CustomPdfPrint. The caller gets the file's absolute path once printing finishes.
 */
package com.obrovio.core.plugins;

import android.os.Build;
import android.print.CustomPdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrovio.core.R;
import com.obrovio.core.globals.Path;
import com.obrovio.utils.serializer.JsonHelper;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGUtilPlugin extends BasePlugin {

    /**
     * JsonHelper fills this from the first argument; a level from 0 to 100 is a percentage, and
     * any other value falls back to system brightness.
     */
    private class BrightnessRequest {
        private int level;

        public BrightnessRequest(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int value) {
            this.level = value;
        }
    }

    private class ConvertHtmlToPdfRequest {
        String html;

        public ConvertHtmlToPdfRequest(String html) {
            this.html = html;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }
    }

    /**
     * Serialized with getJsonObject as the success payload and carries the absolute path of the
     * written PDF.
     */
    private class ConvertHtmlToPdfResponse {
        String path;

        public ConvertHtmlToPdfResponse(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        Log.d("Plugin", action);

        // True is returned only for the two known actions; results for those arrive later through
        // the callback.
        try {
            if (action.equals("ConvertHtmlToPdf")) {
                this.convertHtmlToPdf(action, args, callbackContext);

                return true;
            } else if (action.equals("ChangeBrightness")) {
                this.changeBrightness(action, args, callbackContext);

                return true;
            }
        } catch (Exception e) {
            this.error(callbackContext, action, e);
        }

        return false;
    }

    private void convertHtmlToPdf(final String action, final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // A call with no argument is answered with the insufficient-parameters
                    // response instead of being parsed.
                    if (args.length() > 0) {
                        ConvertHtmlToPdfRequest request = (ConvertHtmlToPdfRequest) JsonHelper.fromJson(args.getString(0), ConvertHtmlToPdfRequest.class);

                        convertHtmlToPdf(callbackContext, request);
                    } else {
                        sendInsuficientParams(callbackContext);
                    }
                } catch (Exception e) {
                    error(callbackContext, action, e);
                }
            }
        });
    }

    private void convertHtmlToPdf(final CallbackContext callbackContext, final ConvertHtmlToPdfRequest request) {
        // A null request is also answered with the insufficient-parameters response.
        if (request != null) {
            File directory = new File(Path.getTemporaryDir());
            // The file is named after the current time in milliseconds and goes in the temporary
            // directory.
            final File file = new File(directory, System.currentTimeMillis() + ".pdf");
            // The webview is looked up on the pool thread but used only inside the UI-thread task
            // below.
            final WebView webView = this.getActivity().findViewById(R.id.webview);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a null base URL, relative links in the HTML have nothing to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, request.getHtml(), "text/HTML", "UTF-8", null);

                    // The view's own client is put back once this page has finished, so that later
                    // pages neither print nor answer again.
                    final WebViewClient previousClient = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? webView.getWebViewClient() : new WebViewClient();

                    // Before Android O getWebViewClient doesn't exist, so a default WebViewClient
                    // is put back there in place of the view's own client.
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The earlier client is restored before printing starts, so it is back
                            // in place even if createWebPrintPdf throws.
                            view.setWebViewClient(previousClient);

                            try {
                                // Success is sent only from onPrintFinished; exceptions thrown
                                // while printing is being set up go to error() instead.
                                createWebPrintPdf(view, file, new CustomPdfPrint.PrintCallback() {
                                    @Override
                                    public void onPrintFinished() {
                                        try {
                                            ConvertHtmlToPdfResponse response = new ConvertHtmlToPdfResponse(file.getAbsolutePath());
                                            JSONObject jsonObject = getJsonObject(response);

                                            callbackContext.success(jsonObject);
                                        } catch (JSONException e) {
                                            // A response that can't be serialized is a generic error.
                                            sendErrorResponse(callbackContext, CommonError.GenericError.value, e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                error(callbackContext, "ConvertHtmlToPdf", e);
                            }
                        }
                    });
                }
            });
        } else {
            sendInsuficientParams(callbackContext);
        }
    }

    /**
     * Follows the same pattern as convertHtmlToPdf: parse on the pool thread and answer
     * insufficient parameters when no argument is given.
     */
    private void changeBrightness(final String action, final JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            try {
                if (args.length() > 0) {
                    changeBrightness(callbackContext, (BrightnessRequest) JsonHelper.fromJson(args.getString(0), BrightnessRequest.class));
                } else {
                    sendInsuficientParams(callbackContext);
                }
            } catch (Exception e) {
                error(callbackContext, action, e);
            }
        });
    }

    private void changeBrightness(CallbackContext callbackContext, BrightnessRequest request) {
        if (request != null) {
            // Level 50 becomes 0.5f and 100 becomes 1.0f. Out-of-range values such as -5 or 150
            // become -1f, which WindowManager treats as no override, so the window follows the
            // system setting.
            float value = (request.getLevel() >= 0 && request.getLevel() <= 100) ? request.getLevel() / 100f : -1f;

            // Window attributes are changed on the UI thread, but success is sent as soon as the
            // change is posted, so the callback can arrive before the brightness changes.
            getActivity().runOnUiThread(() -> {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.screenBrightness = value;
                getActivity().getWindow().setAttributes(lp);
            });

            callbackContext.success();
        } else {
            sendInsuficientParams(callbackContext);
        }
    }

    /**
     * The page is printed as A4 at 600 dpi with no margins from the webview's current content. The
     * output is written into the file's parent directory under its name, and printCallback runs
     * when it is done.
     */
    private void createWebPrintPdf(WebView webView, File file, CustomPdfPrint.PrintCallback printCallback) {
        PrintAttributes printAttributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        CustomPdfPrint printer = new CustomPdfPrint(printAttributes);
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter("Document");

        printer.print(adapter, file.getParentFile(), file.getName(), printCallback);
    }
}
