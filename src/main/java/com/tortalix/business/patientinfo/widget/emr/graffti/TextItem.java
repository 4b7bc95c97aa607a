/*
 * Text mark holding its string, top-left position, a line-wrapped layout and a touch rectangle,
 * all recomputed together whenever the text or position changes.
 */
package com.tortalix.business.patientinfo.widget.emr.graffti;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class TextItem {
    public String text;
    public Point position;
    StaticLayout layout;
    Rect hitRect;

    TextItem(String text, Point position, int viewWidth, int viewHeight, TextPaint paint) {
        this.text = text;
        this.position = position;
        updateLayout(viewWidth, viewHeight, paint);
    }

    /**
     * Clamps x into 0..viewWidth and wraps the text to the space right of x, then clamps y so the
     * text's bottom stays inside the view; the hit rectangle spans that full width. Example: a
     * 1080x1920 view with x 1000, layout height 60 and y 1900 gives width 80, and y becomes 1860.
     */
    final void updateLayout(int viewWidth, int viewHeight, TextPaint paint) {
        position.x = Math.min(viewWidth, Math.max(0, position.x));
        final int width = viewWidth - position.x;
        layout = new StaticLayout(text, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        final int hei = layout.getHeight();
        position.y = Math.min(viewHeight - hei, Math.max(0, position.y));
        hitRect = new Rect(position.x, position.y, position.x+ width,
                position.y + hei);
    }

    public final void moveTo(Point destination, int viewWidth, int viewHeight, TextPaint paint) {
        this.position.x = destination.x;
        this.position.y = destination.y;
        updateLayout(viewWidth, viewHeight, paint);
    }

    public final void setText(String text, int viewWidth, int viewHeight, TextPaint paint) {
        this.text = text;
        updateLayout(viewWidth, viewHeight, paint);
    }
}
