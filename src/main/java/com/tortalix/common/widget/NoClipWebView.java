/*
 * A WebView whose constructors all install a long-click listener that consumes every long press.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class NoClipWebView extends WebView {

    public NoClipWebView(Context context) {
        super(context);
        disableLongClick();
    }

    public NoClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableLongClick();
    }

    public NoClipWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableLongClick();
    }

    private void disableLongClick() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the WebView's own long-press
                // handling does not run.
                return true;
            }
        });
    }
}
