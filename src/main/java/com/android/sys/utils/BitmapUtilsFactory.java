/*
 * Despite the create name, returns the one shared BitmapUtils that BitmapHelper builds on first
 * use.
 */
package com.android.sys.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * The shared BitmapUtils of BitmapHelper.
 */
public class BitmapUtilsFactory {

    public static BitmapUtils create(Context context) {
        return BitmapHelper.getBitmapUtils(context);
    }
}
