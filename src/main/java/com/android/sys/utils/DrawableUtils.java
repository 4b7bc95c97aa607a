package com.android.sys.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * 头像裁剪与纯色背景。
 */
public class DrawableUtils {

    public static void setDrawable(ImageView imageView, AnimationDrawable animation) {
        imageView.setImageDrawable(animation);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * 居中裁成圆形。
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return clip(bitmap, size, size, size / 2f);
    }

    public static Bitmap toRoundBitmap(Drawable drawable) {
        return toRoundBitmap(drawableToBitmap(drawable));
    }

    /**
     * 保持原尺寸，裁成圆角矩形(圆角为短边的 1/10)。
     */
    public static Bitmap toRectBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(), Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
    }

    public static Bitmap toRectBitmap(Drawable drawable) {
        return toRectBitmap(drawableToBitmap(drawable));
    }

    private static Bitmap clip(Bitmap src, int width, int height, float radius) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF dst = new RectF(0, 0, width, height);
        canvas.drawRoundRect(dst, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - width) / 2;
        int top = (src.getHeight() - height) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + width, top + height), dst, paint);
        return out;
    }

    /**
     * 纯色圆角块，圆角 4dp。
     */
    public static Drawable createColorDrawable(int color) {
        return createSolidRoundDrawable(color, DensityUtils.dp2px(4));
    }

    public static GradientDrawable createSolidRoundDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createStrokeDrawable(int fillColor, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawable = createSolidRoundDrawable(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * 圆角纯色块，按下时显示 pressedColor。
     */
    public static Drawable createRoundDrawable(int color, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createSolidRoundDrawable(pressedColor, radius));
        drawable.addState(new int[]{}, createSolidRoundDrawable(color, radius));
        return drawable;
    }
}
