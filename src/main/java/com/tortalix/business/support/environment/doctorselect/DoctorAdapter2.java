/*
 * Shows letter-grouped doctor rows with single, toggleable selection. Tapping the selected row
 * again clears the selection to -1, and tapping any other row selects it. Each tap rebinds the
 * whole list so the selected state updates everywhere. getSelectedItem is how the activity reads
 * the choice when the user confirms.
 */
package com.tortalix.business.support.environment.doctorselect;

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
import com.tortalix.envrionment.model.DoctorItem;

import java.util.List;

final class DoctorAdapter2 extends SimpleRecyclerViewAdapter {

    int selectedPosition;
    OnDoctorItemClickListener clickListener;

    DoctorAdapter2(Context context, List<DataItem<DoctorItem>> dataList) {
        super(context, dataList);
    }

    public void setOnDoctorItemClickListener(OnDoctorItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Returns the doctor at selectedPosition, or null when nothing is selected. For example, -1
     * fails the lower bound. With an empty list, size() - 1 is -1, so every position is rejected.
     */
    DoctorItem getSelectedItem() {
        if (selectedPosition >= 0 && selectedPosition <= list.size() - 1) {
            return ((DataItem<DoctorItem>) list.get(selectedPosition)).getData();
        }
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new DoctorViewHolder(inflater.inflate(R.layout.s_environment_rv_item_doctor, parent, false));
    }

    @Override
    protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder viewHolder, Object data, int position) {
        DoctorViewHolder holder = (DoctorViewHolder) viewHolder;
        DataItem<DoctorItem> dataItem = (DataItem<DoctorItem>) data;

        if (dataItem.isFirstItem()) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(dataItem.getSortLetter());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        holder.doctorView.setText(dataItem.getData().getYsmc()); //医生名称
        // The selected state is set on the name view itself, not on the row container.
        holder.doctorView.setSelected(position == selectedPosition);    //选中状态
        holder.doctorView.setOnClickListener((View view) -> {
            // Toggle example: with row 3 selected, tapping row 3 sets -1, and tapping row 5 sets
            // 5.
            if (holder.getAdapterPosition() == selectedPosition) {
                selectedPosition = -1;
            } else {
                selectedPosition = holder.getAdapterPosition();
            }
            if (clickListener != null) {
                OnDoctorItemClickListener listener = clickListener;
            }
            // A full rebind is needed because the previously selected row must also be redrawn as
            // unselected.
            notifyDataSetChanged();
        });
    }

    final class DoctorViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView doctorView;

        DoctorViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            doctorView = (TextView) view.findViewById(R.id.tv_doctor);
        }
    }

    public interface OnDoctorItemClickListener {
    }
}
