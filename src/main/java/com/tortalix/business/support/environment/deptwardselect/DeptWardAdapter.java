/*
 * Shows sorted department/ward rows in a RecyclerView. A letter header appears only on the first
 * row of each letter group, and the row at selectedPosition is drawn as selected. A tap records
 * the tapped row's position and passes that row's DeptWard to clickListener. The owning activity
 * sets both package-private fields directly, with no setter.
 */
package com.tortalix.business.support.environment.deptwardselect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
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

final class DeptWardAdapter extends SimpleRecyclerViewAdapter {

    /**
     * Index into list of the highlighted row. The activity sets it after sorting, and each tap
     * overwrites it. Every bind compares it with the row's position.
     */
    int selectedPosition;
    OnDeptWardClickListener clickListener;

    DeptWardAdapter(Context context, List<DataItem<DeptWard>> dataList) {
        super(context, dataList);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new DeptWardViewHolder(inflater.inflate(R.layout.s_environment_rvitem_dept_ward, parent, false));
    }

    @Override
    protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder viewHolder, Object data, int position) {

        DeptWardViewHolder holder = (DeptWardViewHolder) viewHolder;
        DataItem<DeptWard> dataItem = (DataItem<DeptWard>)data;

        // Holders are recycled, so the header must be hidden explicitly on non-first rows.
        // Otherwise a reused view would keep the header of the row it showed before.
        if (dataItem.isFirstItem()) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(dataItem.getSortLetter());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        holder.deptView.setText(dataItem.getData().getKsmc());
        holder.wardView.setText(dataItem.getData().getBqmc());

        // Only the row whose bind position equals selectedPosition gets the selected state. Every
        // other row is reset to unselected.
        holder.contentLayout.setSelected(position == selectedPosition);
        holder.contentLayout.setOnClickListener((View view) -> {
            // The position is read at click time rather than captured at bind, because later data
            // changes can make the bind position stale. getAdapterPosition can return -1, which
            // the range check below rejects.
            selectedPosition = holder.getAdapterPosition();
            if (clickListener != null && selectedPosition >= 0 && selectedPosition <= list.size() - 1) {
                clickListener.onDeptWardSelected(((DataItem<DeptWard>) list.get(selectedPosition)).getData());
            }
        });
    }

    /**
     * 科室病区item点击监听器
     */
    interface OnDeptWardClickListener {
        /**
         * 科室病区被选中
         */
        void onDeptWardSelected(DeptWard deptWard);
    }

    /**
     * ViewHolder
     */
    final class DeptWardViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView; //顶部字母
        private LinearLayoutCompat contentLayout; //内容布局
        private TextView deptView; //科室名称
        private TextView wardView;    //病区名称
        private View dividerView;    //底部分割线

        DeptWardViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_content);
            deptView = (TextView) view.findViewById(R.id.tv_dept);
            wardView = (TextView) view.findViewById(R.id.tv_ward);
            dividerView = view.findViewById(R.id.v_divider);
        }
    }
}
