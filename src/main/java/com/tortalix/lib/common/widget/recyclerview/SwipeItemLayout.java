/*
 * A swipeable list row built on a frame layout. The last child is the content, and children with
 * absolute left or right gravity are side views kept just outside the bounds. A horizontal drag
 * past the touch slop picks the side view for that direction and feeds a synthetic DOWN to a
 * ViewDragHelper. The helper's callback clamps the content offset and lays the children out again
 * on each move. On release, fling velocity or the two-thirds position decides between open() and
 * close(). These start a settle animation that computeScroll drives and notify the registered
 * listeners.
 */
package com.tortalix.lib.common.widget.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SwipeItemLayout extends FrameLayout {

    /**
     * This is the side view being revealed, chosen in startSwipeIfNeeded while closed. It is not
     * cleared by close(), so later checks still refer to the last revealed side.
     */
    private View activeView;

    private boolean swipeEnabled = true;
    private boolean swiping;
    /**
     * This is set by open() and close() when the slide starts, not when the animation ends.
     */
    private boolean opened;

    private float downX;
    private float downY;

    private ViewDragHelper dragHelper;

    private int touchSlop;
    private int minFlingVelocity;
    private List<SwipeListener> swipeListeners;

    /**
     * Side views are keyed by absolute Gravity.LEFT or RIGHT. A later child with the same gravity
     * replaces the earlier one.
     */
    private LinkedHashMap<Integer, View> sideViews = new LinkedHashMap<>();

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        this.dragHelper = ViewDragHelper.create(this, new ViewDragCallback());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isInEditMode()) {
            return;
        }
        // FrameLayout places every child inside the bounds, so side views are moved back off
        // screen or pinned here afterwards.
        layoutChildren();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a DOWN while a side view is partly showing but the item is not opened (content still
        // sliding closed), the whole gesture is refused. When the item is open, a DOWN on the
        // content closes it instead of reaching the children.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean shouldFilterEvent = false;
            if (activeView != null) {
                int left = getContentView().getLeft();
                shouldFilterEvent = !opened && ((isLeftViewActive() && left > 0)
                        || (isRightViewActive() && left < 0));
            }
            if (shouldFilterEvent) {
                return false;
            } else if (opened && isPointInContent((int) event.getX(), (int) event.getY())) {
                close();
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startSwipeIfNeeded(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    dragHelper.processTouchEvent(event);
                    swiping = false;
                }
                break;
            default:
                if (swiping) {
                    dragHelper.processTouchEvent(event);
                }
                break;
        }
        // Once swiping, intercepting makes the children receive a cancel, and the rest of the
        // gesture goes to onTouchEvent.
        return swiping || super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                boolean wasSwiping = swiping;
                startSwipeIfNeeded(event);
                if (swiping) {
                    dragHelper.processTouchEvent(event);
                }
                // When a swipe begins here, the frame layout gets a synthetic CANCEL so its own
                // press or click handling stops.
                if (!wasSwiping && swiping) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the item is open, the UP is forwarded even without a swipe so the helper can
                // release. The event is rewritten to CANCEL so the super call below does not treat
                // it as a click.
                if (swiping || opened) {
                    dragHelper.processTouchEvent(event);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    swiping = false;
                }
                break;
            default:
                if (swiping) {
                    dragHelper.processTouchEvent(event);
                }
                break;
        }
        // Because && binds tighter, a non-clickable layout that has side views still claims the
        // DOWN. Without that, no MOVE events would arrive to start a swipe.
        return swiping || super.onTouchEvent(event) || !isClickable() && sideViews.size() > 0;
    }

    @SuppressLint("RtlHardcoded")
    private void startSwipeIfNeeded(MotionEvent event) {
        if (swiping) {
            return;
        }
        // A swipe needs the horizontal distance past the slop and larger than the vertical one.
        // With a slop of 8, mx=20 and my=5 is a right swipe, while mx=20 and my=25 is neither.
        float mx = event.getX() - downX;
        float my = event.getY() - downY;
        boolean rightSwipe = mx > touchSlop && (mx > Math.abs(my));
        boolean leftSwipe = mx < -touchSlop && (Math.abs(mx) > Math.abs(my));
        // When open, a drag that starts on the content swipes in either direction. A drag that
        // starts on the side view swipes only in the closing direction.
        if (opened) {
            if (isPointInContent((int) downX, (int) downY)) {
                swiping = true;
            } else if (isPointInActiveView((int) downX, (int) downY)) {
                swiping = (isLeftViewActive() && leftSwipe) || (isRightViewActive() && rightSwipe);
            }
        } else {
            // A right swipe reveals the left side view. If there is no such view, no swipe starts.
            if (rightSwipe) {
                activeView = sideViews.get(Gravity.LEFT);
                swiping = activeView != null;
            } else if (leftSwipe) {
                activeView = sideViews.get(Gravity.RIGHT);
                swiping = activeView != null;
            }
        }
        if (swiping) {
            // ViewDragHelper only tracks after a DOWN, so one is made at the current position, and
            // the content does not jump by the slop distance. The parent is then told not to
            // intercept, so a scrolling list does not take the gesture.
            MotionEvent downEvent = MotionEvent.obtain(event);
            downEvent.setAction(MotionEvent.ACTION_DOWN);
            dragHelper.processTouchEvent(downEvent);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (isInEditMode()) {
            return;
        }
        // START and END are resolved against the child's direction. The switch matches only an
        // exact LEFT or RIGHT, so combined gravities such as LEFT|CENTER_VERTICAL are not
        // registered as side views.
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(child));
        switch (absGravity) {
            case Gravity.LEFT:
                sideViews.put(Gravity.LEFT, child);
                break;
            case Gravity.RIGHT:
                sideViews.put(Gravity.RIGHT, child);
                break;
        }
    }

    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    public boolean isSwipeEnable() {
        return swipeEnabled;
    }

    /**
     * The content is the last child, so side views must be added before it. This returns null when
     * there are no children.
     */
    public View getContentView() {
        return getChildAt(getChildCount() - 1);
    }

    private boolean isPointInContent(int x, int y) {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        Rect rect = new Rect();
        content.getHitRect(rect);
        return rect.contains(x, y);
    }

    @SuppressLint("RtlHardcoded")
    private boolean isLeftViewActive() {
        return activeView != null && activeView == sideViews.get(Gravity.LEFT);
    }

    @SuppressLint("RtlHardcoded")
    private boolean isRightViewActive() {
        return activeView != null && activeView == sideViews.get(Gravity.RIGHT);
    }

    private boolean isPointInActiveView(int x, int y) {
        if (activeView == null) {
            return false;
        }
        Rect rect = new Rect();
        activeView.getHitRect(rect);
        return rect.contains(x, y);
    }

    /**
     * With no active view, close() only clears the flag and no listener is called. Otherwise the
     * content slides back to the padding origin and listeners are called from last added to first.
     */
    public void close() {
        if (activeView == null) {
            opened = false;
            return;
        }
        dragHelper.smoothSlideViewTo(getContentView(), getPaddingLeft(), getPaddingTop());
        opened = false;
        if (swipeListeners != null) {
            for (int i = swipeListeners.size() - 1; i >= 0; i--) {
                swipeListeners.get(i).onSwipeClose(this);
            }
        }
        invalidate();
    }

    public void open() {
        if (activeView == null) {
            opened = false;
            return;
        }
        if (isLeftViewActive()) {
            // A left view is revealed by moving the content right by its width, and a right view
            // by moving the content left by that width.
            dragHelper.smoothSlideViewTo(getContentView(), activeView.getWidth(), getPaddingTop());
        } else if (isRightViewActive()) {
            dragHelper.smoothSlideViewTo(getContentView(), -activeView.getWidth(), getPaddingTop());
        }
        opened = true;
        if (swipeListeners != null) {
            for (int i = swipeListeners.size() - 1; i >= 0; i--) {
                swipeListeners.get(i).onSwipeOpen(this);
            }
        }
        invalidate();
    }

    public boolean isOpen() {
        return opened;
    }

    @SuppressLint("RtlHardcoded")
    private void layoutChildren() {
        View content = getContentView();
        if (content == null) {
            return;
        }
        // When the content sits at x=0 (closed), left views are placed just outside the left edge,
        // at [-w, 0], and others just outside the right edge, at [W, W+w]. Their vertical position
        // is kept.
        if (content.getLeft() == 0) {
            for (View child : sideViews.values()) {
                if (isLeftView(child)) {
                    child.layout(-child.getWidth(), child.getTop(), 0, child.getBottom());
                } else {
                    child.layout(getMeasuredWidth(), child.getTop(),
                            getMeasuredWidth() + child.getMeasuredWidth(), child.getBottom());
                }
            }
        } else if (activeView != null && activeView.getLeft() != 0) {
            if (isLeftViewActive()) {
                activeView.layout(0, activeView.getTop(),
                        activeView.getMeasuredWidth(), activeView.getBottom());
            } else {
                activeView.layout(getMeasuredWidth() - activeView.getMeasuredWidth(), activeView.getTop(),
                        getMeasuredWidth(),
                        activeView.getBottom());
            }
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        if (swipeListeners == null) {
            swipeListeners = new ArrayList<>();
        }
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        if (listener == null || swipeListeners == null) {
            return;
        }
        swipeListeners.remove(listener);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // This continues the slide started by smoothSlideViewTo and asks for another frame while
        // it is still moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isLeftView(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int gravity = lp.gravity;
        int absGravity = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
        // This is a bit test, so any side view that is not left is laid out as a right view.
        return (absGravity & Gravity.LEFT) == Gravity.LEFT;
    }

    public interface SwipeListener {
        void onSwipeOpen(SwipeItemLayout layout);

        void onSwipeClose(SwipeItemLayout layout);
    }

    final class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public final boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == getContentView() || sideViews.containsValue(child);
        }

        @Override
        public final int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // With the right view active, the content is held in [-w, 0], so for w=120 a proposed
            // -150 becomes -120. With the left view active, it is held in [0, w]. With no active
            // view, it returns 0.
            if (child == getContentView()) {
                if (isRightViewActive()) {
                    if (left > 0) {
                        return 0;
                    } else {
                        return left < -activeView.getWidth() ? -activeView.getWidth() : left;
                    }
                } else if (isLeftViewActive()) {
                    if (left > activeView.getWidth()) {
                        return activeView.getWidth();
                    } else {
                        return left < 0 ? 0 : left;
                    }
                }
            } else {
                // Dragging the side view moves the content by dx with the same bounds, while the
                // side view keeps its own left. Dragging the revealed view therefore acts like
                // dragging the content.
                if (isRightViewActive()) {
                    View contentView = getContentView();
                    int x = contentView.getLeft() + dx;
                    if (x > 0) {
                        x = 0;
                    } else if (x < -child.getWidth()) {
                        x = -child.getWidth();
                    }
                    contentView.layout(x, contentView.getTop(), contentView.getWidth() + x,
                            contentView.getBottom());
                    return child.getLeft();
                } else if (isLeftViewActive()) {
                    View contentView = getContentView();
                    int x = contentView.getLeft() + dx;
                    if (x < 0) {
                        x = 0;
                    } else if (x > child.getWidth()) {
                        x = child.getWidth();
                    }
                    contentView.layout(x, contentView.getTop(), contentView.getWidth() + x,
                            contentView.getBottom());
                    return child.getLeft();
                }
            }
            return 0;
        }

        @Override
        public final void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Laying out again on every move keeps the side views pinned as the content slides.
            layoutChildren();
        }

        @Override
        public final void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            if (isLeftViewActive()) {
                // A fling faster than the minimum opens or closes by direction regardless of
                // position.
                if (xvel > minFlingVelocity) {
                    open();
                } else if (xvel < -minFlingVelocity) {
                    close();
                } else {
                    // The integer division runs first, so w=120 gives 40*2=80 and w=100 gives
                    // 33*2=66. The item opens only if the content has moved past that.
                    if (getContentView().getLeft() > activeView.getWidth() / 3 * 2) {
                        open();
                    } else {
                        close();
                    }
                }
            } else if (isRightViewActive()) {
                if (xvel < -minFlingVelocity) {
                    open();
                } else if (xvel > minFlingVelocity) {
                    close();
                } else {
                    // The mirror of the left case: -120/3*2 is -80, and the item opens only if the
                    // content's left is below it.
                    if (getContentView().getLeft() < -activeView.getWidth() / 3 * 2) {
                        open();
                    } else {
                        close();
                    }
                }
            }
        }
    }
}
