package com.syteza.ngaridoctor.host;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stands in for the WebView's renderer, which the host hasn't: the view takes the frame its parent
 * lays out, its scale is the display's density and its content height the view's height over the
 * scale. Nothing is drawn, so a picture of the page is blank. Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class PlainWebViewRenderer extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected float getScale() {
        return webView.getResources().getDisplayMetrics().density;
    }

    @Implementation
    protected int getContentHeight() {
        return (int) (webView.getHeight() / getScale());
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
