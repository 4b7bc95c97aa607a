/*
 * Shows one live broadcast page in a web view: start() passes the URL as the "url" extra, onCreate
 * reads and loads it, and the action bar is hidden. A loading dialog opens before loading and
 * closes in onPageFinished, and each link the page follows is loaded in the same view.
 */
package com.syteza.ngaridoctor.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.webview.SysWebView;

public class LiveShowActivity extends SysFragmentActivity {

    private SysWebView webView;

    private String url;

    /**
     * Puts url under the "url" key that onCreate reads back.
     */
    public static void start(Context ctx, String url) {
        Intent intent = new Intent(ctx, LiveShowActivity.class);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_live_activity_live_show);
        webView = (SysWebView) findViewById(R.id.webview);
        url = getIntent().getStringExtra("url");
        LoadingDialog.show(this);
        // A colour of 0 makes the web view background transparent.
        webView.setBackgroundColor(0);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        mHintView.hide();
    }
}
