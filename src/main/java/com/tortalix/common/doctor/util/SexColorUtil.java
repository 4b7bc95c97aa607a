/*
 * Styles a TextView as a label with white text on a rounded background whose colour depends on the
 * sex string.
 */
package com.tortalix.common.doctor.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.tortalix.lib.common.util.ViewUtil;

/**
 * 按性别区分床号的样式: 男蓝、女红、其他灰, 白字圆角底
 */
public final class SexColorUtil {

    private SexColorUtil() {
    }

    public static void setSexStyle(TextView textView, Context context, String sex) {
        int color;
        // Exact string comparison, so empty or any other value falls through to gray; putting the
        // constant first means a null sex also gives gray instead of throwing.
        if ("男".equals(sex)) {
            color = Color.parseColor("#3C8DDE");
        } else if ("女".equals(sex)) {
            color = Color.parseColor("#E8637D");
        } else {
            color = Color.GRAY;
        }
        // A new drawable for each call, so labels never share one background; the 4dp corner
        // radius is converted to pixels for the screen density.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(ViewUtil.dp2px(context, 4));
        textView.setBackground(background);
        textView.setTextColor(Color.WHITE);
    }
}
