/*
 * Toggles a department row's selection. Clicking the selected row clears it to -1, and clicking
 * any other row selects that row. The adapter's listener runs after the change, and a full redraw
 * then moves the highlight.
 */
package com.tortalix.business.support.environment.deptselect;

import android.view.View;

final class DeptClickListener implements View.OnClickListener {
    final DeptAdapter adapter;
    final DeptAdapter.DeptViewHolder holder;

    DeptClickListener(DeptAdapter adapter, DeptAdapter.DeptViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.getAdapterPosition() == adapter.selectedPosition)
            adapter.selectedPosition = -1;
        else
            adapter.selectedPosition = holder.getAdapterPosition();
        if (adapter.listener != null)
            adapter.listener.onItemClick();
        // selectedPosition is set directly here, bypassing setSelectedPosition, so this explicit
        // redraw is what repaints the rows.
        adapter.notifyDataSetChanged();

    }
}
