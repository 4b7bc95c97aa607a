/*
 * Divider decoration for a vertical list. Every item gets one pixel of bottom offset, and onDraw
 * paints a one-pixel line under each visible child except the adapter's last item, starting
 * padding pixels in from the parent's left padding.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.utils.DensityUtils;

/**
 * 竖直列表的分割线，左侧默认留出 16dp(与行内文字对齐)，最后一项之后不画。
 */
public class DividerDecorationWithPadding extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    /**
     * The default is 16dp, converted to pixels once when the decoration is created; setPadding
     * takes raw pixels.
     */
    private int padding = DensityUtils.dp2px(16);

    public DividerDecorationWithPadding(Context context, int orientation) {
        paint.setColor(0xFFE5E5E5);
    }

    /**
     * 左侧留白(像素)。
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Compared with the state's item count, so the last item keeps its one-pixel offset
            // but gets no line in it.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            c.drawRect(parent.getPaddingLeft() + padding, child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
