/*
 * Turns an image view into a button that jumps a RecyclerView to its opposite end. The atTop flag
 * records which end the list is near and drives the rotation: 0 degrees near the top, 180 near the
 * bottom. The flag is recalculated from the visible positions whenever the scroll state changes,
 * and it is flipped on each click.
 */
package com.tortalix.business.patientinfo.widget.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ScrollTopBottomView extends AppCompatImageView {

    /**
     * True means the next click scrolls toward the end of the list.
     */
    private boolean atTop = true;

    public ScrollTopBottomView(Context context) {
        super(context);
    }

    public ScrollTopBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTopBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call this after the layout manager is set; updateScrollState casts it to
     * LinearLayoutManager.
     */
    public void setUpWithRecyclerView(final RecyclerView recyclerView) {
        updateScrollState(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateScrollState(recyclerView);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atTop) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int count = layoutManager.getItemCount();
                        recyclerView.smoothScrollToPosition(count + 1);
                    }
                } else {
                    recyclerView.smoothScrollToPosition(1);
                }
                // The flag flips as soon as the click happens; scroll state changes during the
                // animation recalculate it from the visible items.
                atTop = !atTop;
                updateRotation();
            }
        });
        updateRotation();
    }

    private void updateRotation() {
        setRotation(atTop ? 0 : 180);
    }

    private void updateScrollState(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null)
            return;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // The first two positions count as the top and the last two as the bottom, e.g. with 20
        // items last == 18 or 19 clears atTop; positions in between keep the previous value.
        if (first == 0 || first == 1) {
            atTop = true;
            updateRotation();
        } else if (last == layoutManager.getItemCount() - 2 || last == layoutManager.getItemCount() - 1) {
            atTop = false;
            updateRotation();
        }
    }
}
