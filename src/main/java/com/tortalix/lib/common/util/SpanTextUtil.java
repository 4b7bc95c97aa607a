package com.tortalix.lib.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 富文本
 */
public final class SpanTextUtil {

    private SpanTextUtil() {
    }

    /**
     * text后接endText, endText使用color着色; textSize大于0时同时设置其像素字号
     */
    public static SpannableStringBuilder generateSpanTextEnd(String text, String endText, int color, int textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (endText == null) {
            return builder;
        }
        int start = builder.length();
        builder.append(endText);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (textSize > 0) {
            builder.setSpan(new AbsoluteSizeSpan(textSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
