/*
 * Shows one web page in a full-screen WebView, with its title, URL and zoom controls taken from
 * the intent's extras.
 */
package com.belsaro.mdc.android.gui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsaro.mdc.android.gui.model.FrmModel;

/**
 * Shows a web page: the extras title, url and builtinzoom.
 */
public class FrmWebView extends FrmModel {

    @Override
    protected boolean isAutoSyncForm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        WebView webView = new WebView(this);
        // A WebViewClient keeps followed links inside this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // Without extras nothing is loaded and the default title stays.
        if (extras != null) {
            setTitle(extras.getString("title", ""));
            // Zoom controls are off unless the caller sets builtinzoom.
            webView.getSettings().setBuiltInZoomControls(extras.getBoolean("builtinzoom", false));
            webView.loadUrl(extras.getString("url", ""));
        }
    }
}
