package com.android.sys.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 列表滑动时暂停图片加载，停下后继续。
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil instance;
    private final BitmapUtils bitmapUtils;

    private ImageLoaderUtil(Context context) {
        bitmapUtils = BitmapHelper.getBitmapUtils(context);
    }

    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtil(context);
        }
        return instance;
    }

    public void pause() {
        bitmapUtils.pauseTasks();
    }

    public void resume() {
        bitmapUtils.resumeTasks();
    }
}
