/*
 * Places visible children left to right in rows, wrapping when the next child plus its gap would
 * pass the inner width. onMeasure and onLayout walk the same wrapping rule, so rows sized in the
 * first pass are placed the same way in the second. Gone children are skipped and add no gap.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.utils.DensityUtils;

/**
 * 标签流式布局：子视图从左到右排列，放不下时换行；标签之间横向间距可设(默认 8dp)，行距 8dp。
 */
public class TagFlowLayout extends ViewGroup {

    /**
     * Gap inserted before every child except the first in each row.
     */
    private int marginLeft = DensityUtils.dp2px(8);
    private final int lineSpacing = DensityUtils.dp2px(8);

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarginLeftDistance(int distance) {
        this.marginLeft = distance;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width nothing wraps, and all children are measured as one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int gap = x == 0 ? 0 : marginLeft;
            // The x > 0 test puts a child wider than the row alone on its own line instead of
            // leaving an empty row. Example: with maxWidth 300, a gap of 16 and children 120 and
            // 170 wide, 120+16+170=306 exceeds 300, so the second child wraps.
            if (bounded && x > 0 && x + gap + w > maxWidth) {
                height += lineHeight + lineSpacing;
                x = 0;
                lineHeight = 0;
                gap = 0;
            }
            x += gap + w;
            widest = Math.max(widest, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight;
        // An EXACTLY width takes the full inner width. Otherwise the widest row is used, and
        // resolveSize then caps it to any AT_MOST limit.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : widest;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int gap = x == 0 ? 0 : marginLeft;
            // This is the same wrapping test as in onMeasure, but it uses the final inner width
            // taken from l and r.
            if (x > 0 && x + gap + w > maxWidth) {
                y += lineHeight + lineSpacing;
                x = 0;
                lineHeight = 0;
                gap = 0;
            }
            // Left padding offsets x, and y already starts below the top padding.
            int left = getPaddingLeft() + x + gap;
            child.layout(left, y, left + w, y + child.getMeasuredHeight());
            x += gap + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
