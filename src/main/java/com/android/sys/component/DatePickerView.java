/*
 * Keeps the items, the index of the centred item and a pixel drag offset. onTouchEvent adds finger
 * movement to the offset; each time the offset passes half a row, it moves the index one step and
 * takes a row's height off the offset. onDraw paints a few rows on each side of the index, shifted
 * by the offset. Text size and alpha shrink with distance from the centre. On release the offset
 * returns to zero at once and the listener gets the centred text.
 */
package com.android.sys.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下拖动选择一项，松手后停在最近的一项并回调 onSelect。
 * 中间选中项字号最大，越远越小(见 setRange)；isLoop 为 true 时首尾相接。
 */
public class DatePickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    /**
     * Pixel shift of the rows during a drag. onTouchEvent keeps it within about half a row
     * whenever another item exists in that direction, and release resets it to 0.
     */
    private float offset;
    private float lastY;
    private boolean loop = true;
    private float maxTextSize = 60;
    private float minTextSize = 30;
    private OnSelectListener listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF333333);
    }

    public void setData(List<String> items) {
        data.clear();
        data.addAll(items);
        // Keeps the old index when it still fits. For example, index 5 with a new list of 3 items
        // becomes 2, and an empty list gives 0.
        selected = data.isEmpty() ? 0 : Math.min(selected, data.size() - 1);
        invalidate();
    }

    public void setSelected(int index) {
        selected = index;
        offset = 0;
        invalidate();
    }

    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 选中项与最远项的字号(像素)；changeAlpha 为 true 时远处的项变淡。
     */
    public void setRange(int maxTextSize, int minTextSize, boolean changeAlpha) {
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
        invalidate();
    }

    private float rowHeight() {
        // With the default maximum size of 60 a row is 96 pixels high.
        return maxTextSize * 1.6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Rows to draw on each side of the centre. For a height of 480 and rows of 96: 480/96 = 5,
        // then 5/2 = 2, then plus 1 gives 3, so 7 rows are drawn. The extra row covers the edges
        // while the offset moves the rows.
        int rows = (int) (getHeight() / rowHeight()) / 2 + 1;
        for (int i = -rows; i <= rows; i++) {
            int index = selected + i;
            if (loop) {
                // Two modulo steps keep a negative index in range. For example, selected 0, i = -2
                // and 5 items give (-2 % 5 + 5) % 5 = 3, the third-to-last item.
                index = ((index % data.size()) + data.size()) % data.size();
            } else if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * rowHeight() + offset;
            // 0 at the centre line, rising to 1 at half the view height and capped there for rows
            // further out.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * distance);
            // With the defaults, a row at distance 0.5 gets size 60 - 30*0.5 = 45 and alpha
            // (int)(255*0.65) = 165.
            paint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            // ascent is negative, so subtracting half of (descent + ascent) moves the baseline
            // down and centres the glyphs vertically on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on DOWN is what makes the view receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by more than half a row makes the previous item the centred one.
                // With rows of 96, an offset of 50 becomes -46 and selected 3 becomes 2. Without
                // loop the steps stop at index 0, so the offset keeps growing until release.
                while (offset > rowHeight() / 2 && !data.isEmpty() && (loop || selected > 0)) {
                    offset -= rowHeight();
                    selected = loop ? (selected - 1 + data.size()) % data.size() : selected - 1;
                }
                // The same rule upward: the offset drops below -48 and the next item becomes
                // centred, wrapping to 0 only when loop is on.
                while (offset < -rowHeight() / 2 && !data.isEmpty() && (loop || selected < data.size() - 1)) {
                    offset += rowHeight();
                    selected = loop ? (selected + 1) % data.size() : selected + 1;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps without animation; the centred item at release is the one reported.
                offset = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
