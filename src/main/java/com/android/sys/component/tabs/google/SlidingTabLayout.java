/*
 * Tab strip whose tabs share the width equally and keep their titles' letter case. The constructor
 * sets both, and each setting rebuilds the tabs.
 */
package com.android.sys.component.tabs.google;

import android.content.Context;
import android.util.AttributeSet;

import com.android.sys.component.tabs.PagerSlidingTabStrip;

/**
 * 均分宽度的页签条。
 */
public class SlidingTabLayout extends PagerSlidingTabStrip {

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShouldExpand(true);
        setAllCaps(false);
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first color is used. A call with no colors throws
        // ArrayIndexOutOfBoundsException.
        setIndicatorColor(colors[0]);
    }
}
