/*
 * Reports to one listener how far the finger has dragged downward from its touch-down point, then
 * always passes the event on to normal dispatch. Only down and move are handled specially, and any
 * other action reports 0.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 提示层容器，下拉时把手指相对按下点的竖直距离通知出去(松手回到 0)。
 */
public class ScrollNotifyLayout extends HintViewFramelayout {

    public interface OnScrollChangeListener {
        void onScrollChange(float dy);
    }

    private OnScrollChangeListener listener;
    private float downY;

    public ScrollNotifyLayout(Context context) {
        super(context);
    }

    public void setOnScrollChangeLisetner(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, downY is not updated, so a listener attached mid-gesture sees
        // distances from an earlier touch-down point.
        if (listener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Upward movement clamps to 0. For example, after a touch-down at y=200, a
                    // move to 150 reports 0 and a move to 260 reports 60.
                    listener.onScrollChange(Math.max(0, ev.getY() - downY));
                    break;
                default:
                    listener.onScrollChange(0);
                    break;
            }
        }
        // Reporting does not consume the event, so children still receive every touch.
        return super.dispatchTouchEvent(ev);
    }
}
