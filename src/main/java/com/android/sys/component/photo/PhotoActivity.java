package com.android.sys.component.photo;

import android.content.Context;

/**
 * 取一张照片：type 1 拍照，type 2 从相册选；结果以 PhotoEvent 发给 className 所指的页面。
 */
public class PhotoActivity {

    public static void start(Context context, int type, String className) {
        PhotoMultiSelectActivity.start(context, type, className, 1);
    }

    /**
     * single 为 true 时只取一张；否则最多 9 张。
     */
    public static void start(Context context, boolean single, int type, String className) {
        PhotoMultiSelectActivity.start(context, type, className, single ? 1 : 9);
    }
}
