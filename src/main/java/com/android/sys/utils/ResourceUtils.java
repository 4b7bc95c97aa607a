package com.android.sys.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.syteza.ngaridoctor.AppBootstrap;

public class ResourceUtils {

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppBootstrap.getInstance().getAppContext(), resId);
    }
}
