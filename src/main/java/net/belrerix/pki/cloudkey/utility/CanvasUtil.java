/*
 * Two stateless drawing helpers for a Canvas. One covers the canvas with a color and cuts a
 * transparent window through it. The other strokes only the four corner brackets of a rectangle.
 * Each call makes its own Paint, so calls share nothing and can come in any order.
 */
package net.belrerix.pki.cloudkey.utility;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public final class CanvasUtil {
    /**
     * The order matters: drawColor first covers the whole canvas, then CLEAR mode zeroes both
     * color and alpha under clearRect. The result is an opaque surround with a see-through hole;
     * filling after clearing would paint over the hole.
     */
    public static void clearArea(@NonNull Canvas canvas, @NonNull RectF clearRect, int canvasColor) {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(canvasColor);
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(clearRect, clearPaint);
    }

    /**
     * Each bracket arm is a quarter of the rectangle's width along the horizontal edges and a
     * quarter of its height along the vertical ones. For example, a 400x200 rect gets 100 px top
     * and bottom arms and 50 px side arms, stroked 4 px wide. Each moveTo starts a new corner, so
     * the four brackets are not joined.
     */
    public static void drawCornerFrame(Canvas canvas, RectF frameRect, int frameColor) {
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(frameColor);
        Path path = new Path();
        path.moveTo(frameRect.left, frameRect.top + frameRect.height() / 4f);
        path.lineTo(frameRect.left, frameRect.top);
        path.lineTo(frameRect.left + frameRect.width() / 4f, frameRect.top);
        path.moveTo(frameRect.right - frameRect.width() / 4f, frameRect.top);
        path.lineTo(frameRect.right, frameRect.top);
        path.lineTo(frameRect.right, frameRect.top + frameRect.height() / 4f);
        path.moveTo(frameRect.right, frameRect.bottom - frameRect.height() / 4f);
        path.lineTo(frameRect.right, frameRect.bottom);
        path.lineTo(frameRect.right - frameRect.width() / 4f, frameRect.bottom);
        path.moveTo(frameRect.left + frameRect.width() / 4f, frameRect.bottom);
        path.lineTo(frameRect.left, frameRect.bottom);
        path.lineTo(frameRect.left, frameRect.bottom - frameRect.height() / 4f);
        canvas.drawPath(path, paint);
    }
}
