/*
 * Glide transformation that copies the bitmap into a mutable ARGB_8888 bitmap and draws one
 * drawable centred on it, either at its intrinsic size or as a size-by-size square. The drawable
 * is loaded once in the constructor and reused for every call, and getId keys the cache on the
 * icon resource and size.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 在图片中央叠加一个图标(如视频的播放标记)；size 为图标边长像素，0 表示用图标本身大小。
 */
public class IconOverlayTransformation extends BitmapTransformation {

    private final Drawable icon;
    private final int size;
    private final int iconRes;

    public IconOverlayTransformation(Context context, int iconRes, int size) {
        super(context);
        this.icon = ContextCompat.getDrawable(context, iconRes);
        this.iconRes = iconRes;
        this.size = size;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // E.g. a 200x120 image with size 48 gives bounds from 76,36 to 124,84; an icon larger than
        // the image gets negative offsets and is clipped to the bitmap.
        int w = size > 0 ? size : icon.getIntrinsicWidth();
        int h = size > 0 ? size : icon.getIntrinsicHeight();
        int left = (result.getWidth() - w) / 2;
        int top = (result.getHeight() - h) / 2;
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(canvas);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + iconRes + "-" + size;
    }
}
