/*
 * Glide transformation that repaints a bitmap into a same-sized ARGB_8888 bitmap with rounded
 * corners, using a radius given in dp and converted to pixels at construction. The whole image is
 * drawn as a round rect through a clamped BitmapShader of the source. Corners switched off with
 * setCorners are then squared back by painting radius-sized rectangles with the same shader. getId
 * folds the radius and the four corner flags into the cache key, so instances configured
 * differently don't share cached results.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.android.sys.utils.DensityUtils;

/**
 * Glide 圆角：默认 4dp，或按构造时给的 dp；可只给部分角加圆角。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;
    private boolean topLeft = true;
    private boolean topRight = true;
    private boolean bottomLeft = true;
    private boolean bottomRight = true;

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super(context);
        this.radius = DensityUtils.dp2px(dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // A pooled bitmap of the source's exact size is reused when Glide has one; otherwise a new
        // one is allocated.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float w = toTransform.getWidth();
        float h = toTransform.getHeight();
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // 不要圆角的角补成直角
        if (!topLeft) {
            // The paint still carries the source shader, so this square repaints the original
            // pixels over the rounded corner; e.g. radius 12 fills 0 to 12 on both axes.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!topRight) {
            canvas.drawRect(w - radius, 0, w, radius, paint);
        }
        if (!bottomLeft) {
            canvas.drawRect(0, h - radius, radius, h, paint);
        }
        if (!bottomRight) {
            canvas.drawRect(w - radius, h - radius, w, h, paint);
        }
        return result;
    }

    /**
     * 只给选定的角加圆角。
     */
    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    public String getId() {
        return getClass().getName() + radius + topLeft + topRight + bottomLeft + bottomRight;
    }
}
