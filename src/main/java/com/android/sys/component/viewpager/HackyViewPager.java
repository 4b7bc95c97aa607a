/*
 * ViewPager that tolerates one kind of touch failure.
 */
package com.android.sys.component.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放图片缩放视图的 ViewPager：多指缩放时 ViewPager 可能抛出越界异常，这里忽略该次事件。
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
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not intercept that event, so the child view
            // keeps handling the gesture.
            return false;
        }
    }
}
