/*
 * GridView whose own scrolling can be turned off. When it is off, onMeasure asks for the full
 * content height, as it also does when the parent gives no height limit, and dispatchTouchEvent
 * swallows move events. setScrollEnabled requests a new layout so the height changes at once.
 */
package com.android.sys.component.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView：可关闭自身滚动(关闭后，或嵌在滚动视图里时，按全部内容测量高度)；editable 供可拖动的子类判断。
 */
public class SysGridView extends GridView {

    private boolean scrollEnabled = true;
    protected boolean editable = true;

    public SysGridView(Context context) {
        super(context);
    }

    public SysGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
        requestLayout();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // inside a scroll view (no height limit) a grid shows all its rows, not only the first
        if (!scrollEnabled || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Integer.MAX_VALUE >> 2 is the largest size the spec's size bits can hold, so AT_MOST
            // with it lets every row be measured.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE is swallowed; down and up events still reach the grid, so item taps
        // keep working while scrolling is blocked.
        if (!scrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
