/*
 * ListView that measures to the full height of all its rows and drops drag moves, so it never
 * scrolls by itself.
 */
package com.android.sys.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SysListView extends ListView {
    public SysListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysListView(Context context) {
        super(context);
    }

    public SysListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry (its top two bits hold the mode)
        // lets the list grow to fit every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Move events are reported as handled without being dispatched, so neither the list nor
        // its rows see drags; taps still pass through.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
}
