/*
 * Starts the Cordova app. After the base class has set up its web view, it swaps in a WebView
 * client that shares one PayloadRecorder with the page's scripts. It adds a hidden second WebView
 * under its own id, and only then loads the launch page.
 */
package com.obrovio.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrovio.core.cordova.MySystemWebViewClient;
import com.obrovio.core.cordova.PayloadRecorder;
import com.obrovio.core.cordova.SessionTokenInyector;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init() builds appView, which the lines below read, so it must run before them.
        super.init();

        // The web app records each API request's body before sending it: the client sends it on.
        PayloadRecorder payloadRecorder = new PayloadRecorder();
        SystemWebView webView = (SystemWebView) appView.getView();
        webView.setWebViewClient(new MySystemWebViewClient((SystemWebViewEngine) appView.getEngine(), payloadRecorder, SessionTokenInyector.INSTANCE));
        // The name given here is the global that the page's scripts use to reach the recorder.
        webView.addJavascriptInterface(payloadRecorder, "PayloadRecorder");

        // Kept for printing (PGUtil), apart from the app's own view
        WebView printView = new WebView(this);
        printView.setId(R.id.webview);
        printView.setVisibility(View.GONE);
        addContentView(printView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadUrl(launchUrl);
    }
}
