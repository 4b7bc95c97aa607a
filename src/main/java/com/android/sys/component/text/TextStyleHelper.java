/*
 * Passes all arguments unchanged to SpanTextUtils.setStyledText, so both classes produce identical
 * styled text.
 */
package com.android.sys.component.text;

import android.widget.TextView;

/**
 * Same two-style text as SpanTextUtils.
 */
public class TextStyleHelper {

    public static void setStyledText(TextView view, String first, String second, int firstStyle, int secondStyle) {
        SpanTextUtils.setStyledText(view, first, second, firstStyle, secondStyle);
    }
}
