package com.android.sys.component.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView for the H5 pages (JavaScript and DOM storage on).
 */
public class X5WebView extends SysWebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
