/*
 * Forwards each page title the WebView receives to the fragment's notifyTitle, which relays it to
 * every title listener set on the fragment.
 */
package com.android.sys.component.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页标题交给所在的 SysWebViewFragment 的标题回调。
 */
public class SysWebChromeClient extends WebChromeClient {

    private final SysWebViewFragment fragment;

    public SysWebChromeClient(SysWebViewFragment fragment, WebView webView) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        fragment.notifyTitle(title);
    }
}
