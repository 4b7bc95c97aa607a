/*
 * Vertical layout that hides its first child by scrolling itself, so the second child pins at the
 * top while the third, sized to fill the rest, takes over scrolling. scrollTo clamps every
 * position to a range from minus a fraction of the top height up to the top height, and reports
 * each scroll to the listener. onInterceptTouchEvent decides, once movement passes the touch slop,
 * whether this layout or the content owns the drag. onTouchEvent then applies finger deltas
 * through scrollBy, and on release any negative overscroll snaps back to 0.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 吸顶布局：依次为顶部视图、导航栏、内容。上滑时先把顶部视图滑走，导航栏停在顶部，之后内容自己滚动；
 * 内容回到顶部后下滑再把顶部视图拉回。顶部完全展开时还可按 maxTopTranslationYRate(顶部高度的比例)下拉，松手回弹。
 */
public class StickyNavLayout extends LinearLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    public abstract static class OnScrollListener {
        /**
         * rate 为顶部滑走的比例(0 到 1)。
         */
        public void onScroll(float rate, int scrollY, int maxScrollY) {
        }

        public void onStateChanged(int state) {
        }
    }

    private OnScrollListener listener;
    /**
     * Fraction of the top child's height allowed as downward overscroll. The default of 0 allows
     * none.
     */
    private float maxTopTranslationYRate;
    private final int touchSlop;
    private float lastY;
    /**
     * Set when a drag is intercepted, so release sends IDLE only after a DRAGGING notice.
     */
    private boolean dragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setMaxTopTranslationYRate(float rate) {
        this.maxTopTranslationYRate = rate;
    }

    private int topHeight() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    private View content() {
        return getChildCount() > 2 ? getChildAt(2) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = content();
        if (content != null && getChildCount() > 1) {
            // The content is remeasured to exactly the layout height minus the nav bar, so that
            // with the top scrolled away the nav and content fill the view. For example, a height
            // of 800 with a 100-tall nav gives the content 700.
            int height = getMeasuredHeight() - getChildAt(1).getMeasuredHeight();
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Example: a top height of 400 and a rate of 0.25 give a range of -100 to 400. A y of 500
        // becomes 400 and reports rate 1.0, while a y of -50 reports rate 0.
        int min = -(int) (topHeight() * maxTopTranslationYRate);
        int max = topHeight();
        y = Math.max(min, Math.min(max, y));
        super.scrollTo(x, y);
        if (listener != null) {
            // A max of 0 (no first child, or a zero-height one) reports rate 0 instead of dividing
            // by zero.
            listener.onScroll(max == 0 ? 0 : Math.max(0, y) / (float) max, y, max);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY changes only on down and on intercept, so before a drag is taken dy is the
                // total movement since the touch-down.
                float dy = ev.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    View content = content();
                    // canScrollVertically(-1) being false means the content cannot scroll further
                    // up. A missing content child counts as at its top.
                    boolean contentAtTop = content == null || !content.canScrollVertically(-1);
                    boolean collapsed = getScrollY() >= topHeight();
                    // 上滑且顶部未收起，或内容在顶部时下滑
                    if ((dy < 0 && !collapsed) || (dy > 0 && contentAtTop)) {
                        dragging = true;
                        // Restarting from here keeps onTouchEvent from applying the slop distance
                        // as a sudden jump.
                        lastY = ev.getY();
                        notifyState(STATE_DRAGGING);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Moving the finger up gives a positive delta, which scrolls the top away.
                // scrollBy goes through the clamping scrollTo above.
                scrollBy(0, (int) (lastY - y));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only negative overscroll springs back. A partly hidden top stays where it was
                // released.
                if (getScrollY() < 0) {
                    scrollTo(0, 0);
                }
                if (dragging) {
                    dragging = false;
                    notifyState(STATE_IDLE);
                }
                return true;
            // Returning true, including for down, keeps this view receiving the rest of a gesture
            // that no child took.
            default:
                return true;
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
