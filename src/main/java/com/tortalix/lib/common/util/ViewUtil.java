package com.tortalix.lib.common.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
