/*
 * Thin static wrappers over View, ViewTreeObserver and ImageView calls; setDrawable also starts
 * the frame animation it installs.
 */
package com.android.sys.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ViewUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * 设置并开始帧动画。
     */
    public static void setDrawable(ImageView view, AnimationDrawable animation) {
        view.setImageDrawable(animation);
        // Started after being set on the view; a null view or a null animation throws here.
        animation.start();
    }
}
