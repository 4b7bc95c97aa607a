/*
 * RecyclerView decoration that reserves a strip of size pixels after every child and paints that
 * strip in one solid colour. The strip goes below each child in a vertical list and to its right
 * otherwise. getItemOffsets makes the room and onDraw fills it, and both read the same orientation
 * and size fields, so the painted strip matches the gap.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线，默认 1px 浅灰，位于每项之后。
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is drawn as horizontal.
     */
    private final int orientation;
    private final Paint paint = new Paint();
    private final int size;

    public DividerDecoration(Context context, int orientation) {
        this(context, orientation, 1);
    }

    /**
     * size 为分割线粗细(像素)。
     */
    public DividerDecoration(Context context, int orientation, int size) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(0xFFE5E5E5);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Spans the parent's width inside its horizontal padding; e.g. size 1 under a
                // child whose bottom is at y=120 fills y from 120 to 121.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
