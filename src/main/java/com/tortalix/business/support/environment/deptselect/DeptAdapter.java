/*
 * Backs a letter-grouped department list with one toggleable selection. selectedPosition is
 * written both by setSelectedPosition, which also redraws, and directly by DeptClickListener.
 * getSelectedDept turns that position into a DeptWard or null. The click listener gets no item, so
 * callers read the choice back through getSelectedDept.
 */
package com.tortalix.business.support.environment.deptselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortalix.business.support.environment.R;
import com.tortalix.common.base.SimpleRecyclerViewAdapter;
import com.tortalix.common.widget.letter.model.DataItem;
import com.tortalix.envrionment.model.DeptWard;

import java.util.List;

final class DeptAdapter
        extends SimpleRecyclerViewAdapter<DataItem<DeptWard>, RecyclerView.ViewHolder> {
    DeptAdapter(Context context, List<DataItem<DeptWard>> list) {
        super(context, list);
    }

    /**
     * -1 means nothing is selected.
     */
    int selectedPosition;

    public interface OnDeptItemClickListener {
        /**
         * Takes no argument and is called after the selection has already changed.
         */
        void onItemClick();
    }

    OnDeptItemClickListener listener;

    final void setOnDeptItemClickListener(OnDeptItemClickListener listener) {
        this.listener = listener;
    }

    final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }

    final DeptWard getSelectedDept() {
        // Guards against -1 and against an index left over after the list shrank; for example,
        // with 3 items a selectedPosition of 3 returns null.
        if (selectedPosition >= 0 && selectedPosition <= list.size() - 1)
            return list.get(selectedPosition).getData();
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new DeptViewHolder(inflater.inflate(R.layout.s_environment_rvitem_dept, parent, false));
    }

    @Override
    protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder,
                                        DataItem<DeptWard> data,
                                        int position) {
        DeptViewHolder viewHolder = (DeptViewHolder) holder;
        // Both branches set visibility because recycled holders keep the header state from their
        // last bind.
        if (data.isFirstItem()) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(data.getSortLetter());
        } else
            viewHolder.titleView.setVisibility(View.GONE);
        viewHolder.deptView.setText(data.getData().getKsmc());
        // Only the department text shows the highlight; the header stays unhighlighted.
        viewHolder.deptView.setSelected(position == selectedPosition);
        viewHolder.deptView.setOnClickListener(new DeptClickListener(this, viewHolder));
    }

    final class DeptViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView deptView;

        DeptViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            deptView = itemView.findViewById(R.id.tv_dept);
        }
    }
}
