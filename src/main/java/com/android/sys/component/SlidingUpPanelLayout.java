/*
 * Sizes every child to the full layout and places all of them at the top-left corner. The second
 * child is moved only through translationY: 0 when expanded, half the height when anchored, and
 * the full height otherwise. onLayout applies the current state's offset again, so the panel keeps
 * its place after relayout.
 */
package com.android.sys.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上拉面板：第一个子视图为主体，第二个为面板。面板收起时在底部之外，展开时铺满，停靠时露出一半。
 * 状态由 setPanelState 切换(带滑动动画)。
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN
    }

    /**
     * Starts collapsed, so the first layout puts the panel below the visible area.
     */
    private PanelState state = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState state) {
        this.state = state;
        // Null when there are fewer than two children, and then only the state is stored.
        View panel = getChildAt(1);
        if (panel != null) {
            // If this runs before the first layout, getHeight is 0 and the animation targets 0.
            // The next onLayout then sets the state's offset directly, without animation.
            panel.animate().translationY(offsetFor(state)).setDuration(250).start();
        }
    }

    private float offsetFor(PanelState state) {
        int height = getHeight();
        switch (state) {
            case EXPANDED:
                return 0;
            case ANCHORED:
                return height / 2f;
            // COLLAPSED and HIDDEN both land here and give the same offset.
            default:
                return height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets exactly the layout's size, whatever its own layout params ask for.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
        View panel = getChildAt(1);
        if (panel != null) {
            // Uses the stored state rather than a running animation, so a layout pass during the
            // 250 ms animation jumps the panel to its end position.
            panel.setTranslationY(offsetFor(state));
        }
    }
}
