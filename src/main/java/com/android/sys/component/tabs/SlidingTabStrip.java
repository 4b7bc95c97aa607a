/*
 * Tab strip identical to PagerSlidingTabStrip. Its nested OnTitleClickListener adds no methods, so
 * it can be passed wherever the parent's listener type is expected.
 */
package com.android.sys.component.tabs;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 只给标题使用的页签条。
 */
public class SlidingTabStrip extends PagerSlidingTabStrip {

    public abstract static class OnTitleClickListener extends PagerSlidingTabStrip.OnTitleClickListener {
    }

    public SlidingTabStrip(Context context) {
        super(context);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
