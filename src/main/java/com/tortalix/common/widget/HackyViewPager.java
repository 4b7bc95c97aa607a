/*
 * ViewPager that catches IllegalArgumentException thrown while it decides whether to intercept a
 * touch, and reports no interception instead.
 */
package com.tortalix.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 与PhotoView缩放手势共用时, 吞掉多指触摸引发的IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false on the exception lets the event carry on to the child view rather than
        // crashing during multi-touch gestures.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
