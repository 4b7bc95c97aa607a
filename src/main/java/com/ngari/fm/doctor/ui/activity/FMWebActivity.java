/*
 * Builds a WebView in code and enables JavaScript. It sets a plain WebViewClient, so pages and
 * links load inside this view rather than in a browser. Then it loads the URL from the "url"
 * intent extra.
 */
package com.ngari.fm.doctor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the cardiac (FM) web page given in the "url" extra.
 */
public class FMWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
