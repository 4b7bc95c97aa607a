/*
 * Hosts one SysWebView created in onCreateView and relays its events to four optional listeners.
 * Titles arrive from SysWebChromeClient through notifyTitle. Page-start urls and page-finish
 * events come from the WebViewClient set in onCreateView, and goBack adds navigation and
 * close-button events. Each listener field may be null and is read only when an event happens, so
 * listeners can be set before or after the view exists. loadUrl, loadDataWithBaseURL, canGoBack
 * and goBack need onCreateView to have run, because webView is null until then.
 */
package com.android.sys.component.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 放一个 SysWebView 的 Fragment：在本页面内打开链接，把标题、地址变化和加载完成通知各回调。
 */
public class SysWebViewFragment extends Fragment {

    /**
     * Receives titles, and receives onHideCloseButton from goBack when no earlier page remains.
     */
    public abstract static class OnWebViewListener {
        public void onReceivedTitle(String title) {
        }

        /**
         * 回到第一页(不能再后退)时调用。
         */
        public void onHideCloseButton() {
        }
    }

    /**
     * onUrlChanged fires when a page starts loading. When it finishes, onPageLoaded and then
     * onLoadFinished fire. Titles also arrive here.
     */
    public abstract static class WebViewListener {
        public void onPageLoaded() {
        }

        public void onUrlChanged(String url) {
        }

        public void onLoadFinished() {
        }

        public void onReceivedTitle(String title) {
        }
    }

    /**
     * onNavigationChanged fires after goBack and also after every finished page load.
     */
    public abstract static class Callback {
        public void onReceivedTitle(String title) {
        }

        /**
         * 前进/后退历史变化时调用。
         */
        public void onNavigationChanged() {
        }
    }

    public abstract static class TitleCallback {
        public void onPageFinished() {
        }

        public void onTitleReceived(String title) {
        }
    }

    private SysWebView webView;
    private OnWebViewListener onWebViewListener;
    private WebViewListener webViewListener;
    private Callback callback;
    private TitleCallback titleCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built in code, not inflated, so the fragment's view is the WebView
        // itself. A new one is made each time the view is created.
        webView = new SysWebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webViewListener != null) {
                    webViewListener.onUrlChanged(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                notifyPageFinished();
            }
        });
        webView.setWebChromeClient(new SysWebChromeClient(this, webView));
        return webView;
    }

    public SysWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * 后退一页；页面已不能再后退时关闭所在的页面。
     */
    public void goBack() {
        // At the first page, goBack finishes the hosting activity instead of navigating. With no
        // activity attached, it does nothing.
        if (!webView.canGoBack()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        webView.goBack();
        if (callback != null) {
            callback.onNavigationChanged();
        }
        // After stepping back, the close-button listener is told if no earlier page remains. For
        // example, with history A then B, goBack from B loads A and fires onHideCloseButton.
        if (!webView.canGoBack() && onWebViewListener != null) {
            onWebViewListener.onHideCloseButton();
        }
    }

    /**
     * Package-private so SysWebChromeClient can call it. The title goes to all four listener kinds
     * in this order, skipping any that are not set.
     */
    void notifyTitle(String title) {
        if (onWebViewListener != null) {
            onWebViewListener.onReceivedTitle(title);
        }
        if (webViewListener != null) {
            webViewListener.onReceivedTitle(title);
        }
        if (callback != null) {
            callback.onReceivedTitle(title);
        }
        if (titleCallback != null) {
            titleCallback.onTitleReceived(title);
        }
    }

    /**
     * Called from the WebViewClient. The order is WebViewListener's two methods, then
     * Callback.onNavigationChanged, then TitleCallback.onPageFinished.
     */
    void notifyPageFinished() {
        if (webViewListener != null) {
            webViewListener.onPageLoaded();
            webViewListener.onLoadFinished();
        }
        if (callback != null) {
            callback.onNavigationChanged();
        }
        if (titleCallback != null) {
            titleCallback.onPageFinished();
        }
    }

    /**
     * Each setter replaces the previous listener of its kind, and null stops those events.
     */
    public void setOnWebViewListener(OnWebViewListener listener) {
        this.onWebViewListener = listener;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTitleCallback(TitleCallback callback) {
        this.titleCallback = callback;
    }
}
