/*
 * Glide transformation that hands each decoded bitmap to DrawableUtils.toRoundBitmap and returns
 * the result, ignoring the pool and target size; the cache id is the class name alone, so every
 * instance shares cached output.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.sys.utils.DrawableUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形头像：居中裁成圆形。
 */
public class AvatarTransformation extends BitmapTransformation {

    public AvatarTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return DrawableUtils.toRoundBitmap(toTransform);
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
