/*
 * A long press records the item's position and dims it to half opacity; the next up or cancel
 * touch ends the drag. On up over a different item the adapter moves it there, otherwise the
 * adapter is only refreshed, which redraws the dimmed view at full opacity. The adapter must be a
 * CommonFunctionGridViewAdapter, as both branches cast to it.
 */
package com.hyphenate.easeui.ui.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of the quick functions: long-press an item and let go over another place to move it
 * there.
 */
public class DragGridView extends GridView {
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setAlpha(0.5f);
                // Returning true consumes the long press so no item click follows.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (ev.getAction() == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != dragPosition) {
                ((CommonFunctionGridViewAdapter) getAdapter()).move(dragPosition, target);
            } else {
                ((CommonFunctionGridViewAdapter) getAdapter()).notifyDataSetChanged();
            }
            dragPosition = INVALID_POSITION;
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
