/*
 * Adds HORIZONTAL and VERTICAL orientation constants, plus constructors that apply a colour once
 * DividerDecoration is built. The four-argument form also passes a size to DividerDecoration's
 * constructor.
 */
package com.android.sys.component.refreshlistview;

import android.content.Context;

import com.android.sys.component.hintview.DividerDecoration;

/**
 * 列表分割线，可设颜色与粗细(像素)。
 */
public class DividerItemDecoration extends DividerDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public DividerItemDecoration(Context context, int orientation, int color) {
        super(context, orientation);
        setColor(color);
    }

    public DividerItemDecoration(Context context, int orientation, int color, int size) {
        super(context, orientation, size);
        setColor(color);
    }
}
