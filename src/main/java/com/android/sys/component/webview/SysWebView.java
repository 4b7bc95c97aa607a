/*
 * WebView with JavaScript and DOM storage switched on. It also reports every change in content
 * scroll position to one optional listener.
 */
package com.android.sys.component.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 打开 JavaScript 与 DOM 存储的 WebView，可监听内容滚动。
 */
public class SysWebView extends WebView {

    public interface OnCustomScroolChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Holds a single listener. Setting another one replaces it, and null stops the reports.
     */
    private OnCustomScroolChangeListener scrollListener;

    public SysWebView(Context context) {
        super(context);
        init();
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Both constructors call init, so every instance has these settings before any page loads.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setOnCustomScroolChangeListener(OnCustomScroolChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after the WebView's own handling. l and t are the new horizontal and vertical
        // scroll offsets, and oldl and oldt are the previous ones.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
