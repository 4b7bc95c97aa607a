/*
 * Reads themed values from a Context, returning 0 when the context is null or the value is absent.
 */
package com.tortalix.common.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.TypedValue;

import com.tortalix.common.R;

public class ResourceUtil {
    public static int getAttributes(@Nullable Context context, int attrId) {
        if (context == null) return 0;
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference attribute is followed to its final value, so data
        // holds, for example, a color int rather than a resource id.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    public static int getTextColor(@Nullable Context context, int attrId) {
        if (context == null) return 0;
        // attrId here is an index into R.styleable.TextStyle, not an attribute id; with a null
        // AttributeSet, the values come from the context's theme.
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.TextStyle);
        try {
            return a.getColor(attrId, 0);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if reading throws.
            a.recycle();
        }
    }

    public static int getTextSize(@Nullable Context context, int attrId) {
        if (context == null) return 0;
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.TextStyle);
        try {
            return a.getDimensionPixelSize(attrId, 0);
        } finally {
            a.recycle();
        }
    }

    public static int getColor(@Nullable Context context, int attrId) {
        if (context == null) return 0;
        TypedArray a = context.obtainStyledAttributes(null, R.styleable.ColorStyle);
        try {
            return a.getColor(attrId, 0);
        } finally {
            a.recycle();
        }
    }
}
