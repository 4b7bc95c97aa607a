/*
 * GridView that tells a listener when a touch is lifted over a spot that no item covers, for
 * example below the last row. The event still goes on to normal GridView handling.
 */
package com.android.sys.component.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 能报告点在空白处(不在任何格子上)的 GridView。
 */
public class WhiteGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        void onTouchBlankPosition(MotionEvent event);
    }

    private OnTouchBlankPositionListener listener;

    public WhiteGridView(Context context) {
        super(context);
    }

    public WhiteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked only on ACTION_UP. pointToPosition returns INVALID_POSITION for a point outside
        // every child, and the return value is still the superclass's.
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            listener.onTouchBlankPosition(event);
        }
        return super.onTouchEvent(event);
    }
}
