/*
 * Draws centred, wrapped text onto a new ARGB bitmap of the given size, then returns a copy
 * rotated 270 degrees. The result's width and height are swapped, so a 400x100 request comes back
 * 100x400.
 */
package net.belrerix.pki.cloudkey.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 将文字绘制到Bitmap并旋转270度的工具类
 */
public final class TextBitmapUtil {
    public static Bitmap createTextBitmap(int width, int height,
                                          String text, int textSize,
                                          int textColor) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // The text wraps at the full bitmap width with centred alignment, normal line spacing and
        // no extra spacing.
        StaticLayout layout = new StaticLayout(text, textPaint, width,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        canvas.save();

        // The vertical offset uses integer math: height 100 and textSize 30 give (100 - 30) / 2 =
        // 35. This centres one line; wrapped lines extend further down.
        canvas.translate(0, (height - textSize) / 2);

        layout.draw(canvas);
        // save and restore keep the translation local to the text drawing.
        canvas.restore();

        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        // The unrotated source is recycled once the rotated copy exists, so it must not be used
        // after this point.
        bitmap.recycle();

        return bitmap1;
    }
}
