/*
 * Decides which directions items may be dragged and swiped, based on the RecyclerView's layout
 * manager, and forwards each move or swipe to a TabItemActionListener. Drags start on a long press
 * and swipes start from the item view itself, so the helper that attaches this callback needs no
 * extra touch handling.
 */
package com.tortalix.business.patientinfo.widget.nis.drag;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class NISTabItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private TabItemActionListener listener;

    NISTabItemTouchHelperCallback(TabItemActionListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Grid layouts allow dragging in all four directions and no swiping. Linear layouts drag along
     * their orientation and swipe across it. The grid check must come first because
     * GridLayoutManager extends LinearLayoutManager. Any other layout manager, or none, gets zero
     * flags, so its items cannot move.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // The listener's boolean tells the helper whether the move was accepted.
        return listener.onItemMove(source, target);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is dropped; the listener only learns which holder was swiped.
        listener.onItemSwiped(viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
