/*
 * Lays children out in wrapping rows and hides those past a line limit. onMeasure walks the
 * visible children once and starts a new line whenever the next child would overflow the inner
 * width. Only the first maxLines lines count toward the height. It records the last line index in
 * totalLines and sets showAllLable when lines at or past maxLines exist, posting MorelableChange
 * on the default EventBus only when that flag flips. onLayout repeats the same wrapping walk with
 * the measured sizes, so both walks must use the same wrap rule. Once a click listener is set, it
 * is attached to present and later children.
 */
package com.lidroid.xutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

/**
 * Lays its children out left to right, wrapping to a new line when a line is full, up to
 * maxLines lines; children beyond that are not shown. Posts {@link MorelableChange} when whether
 * some children are hidden changes.
 */
public class FlowLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /** Event: {@link #isShowAllLable()} has changed. */
    public static class MorelableChange {
    }

    private int maxLines = Integer.MAX_VALUE;
    private int totalLines;
    private boolean showAllLable;
    private OnItemClickListener onItemClickListener;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    /** Index (from 0) of the last line the children need. */
    public int getTotalLines() {
        return totalLines;
    }

    /** True when the children need more lines than maxLines, so some are hidden. */
    public boolean isShowAllLable() {
        return showAllLable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Children added before the listener was set get their click handler here; later ones get
        // it as they are added.
        for (int n = 0; n < getChildCount(); n++) {
            onViewAdded(getChildAt(n));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (onItemClickListener != null) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time, so it follows the child's current
                    // position after other children are added or removed.
                    onItemClickListener.onClick(indexOfChild(v));
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inner width without padding; every wrap test compares against this.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int line = 0;
        int lineHeight = 0;
        int height = 0;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // x > 0 keeps a child wider than the whole row on the row it starts, instead of
            // opening an empty line before it.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                line++;
                x = 0;
                // When line becomes k, the finished line is k - 1, so its height counts only while
                // k - 1 < maxLines.
                if (line <= maxLines) {
                    height += lineHeight;
                }
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        if (line < maxLines) {
            height += lineHeight;
        }
        totalLines = line;
        boolean hidden = line >= maxLines;
        // Posting only on a change lets subscribers read isShowAllLable without being flooded by
        // every measure pass.
        if (hidden != showAllLable) {
            showAllLable = hidden;
            EventBus.getDefault().post(new MorelableChange());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int line = 0;
        int lineHeight = 0;
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Must match the wrap test in onMeasure, or rows here would differ from the measured
            // height.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                line++;
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // Children on hidden lines get empty bounds at the corner; y still advances for them,
            // though no shown child follows.
            if (line >= maxLines) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
