/*
 * Renders a letter-grouped list of DeptWard rows, each showing a section header letter, the Ksmc
 * and Bqmc texts, and a highlight on one selected row. Each bind highlights the row whose position
 * equals selectedPosition. It also attaches a ClinicalDeptWardClickListener holding this adapter
 * and the row's holder, and that listener writes selectedPosition and calls listener. Both fields
 * are package-visible and are set from outside the adapter.
 */
package com.tortalix.business.support.environment.clinicaldeptwardselect;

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

final class ClinicalDeptWardAdapter
        extends SimpleRecyclerViewAdapter<DataItem<DeptWard>, RecyclerView.ViewHolder> {
    ClinicalDeptWardAdapter(Context context, List<DataItem<DeptWard>> list) {
        super(context, list);
    }

    /**
     * Index of the highlighted row; nothing checks its range here, so -1 or an index past the end
     * simply highlights no row.
     */
    int selectedPosition;

    interface OnWardSelectListener {
        void onWardSelected(DeptWard selectedItem);
    }

    OnWardSelectListener listener;

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ClinicalDeptWardViewHolder(inflater.inflate(R.layout.s_environment_rvitem_dept_ward, parent, false));
    }

    @Override
    protected void onBindViewHolderData(@NonNull RecyclerView.ViewHolder holder, DataItem<DeptWard> data, int position) {
        ClinicalDeptWardViewHolder viewHolder = (ClinicalDeptWardViewHolder) holder;
        // The header appears only on the first item of a letter group; the else branch is needed
        // because a recycled holder keeps whatever visibility its previous bind set.
        if (data.isFirstItem()) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(data.getSortLetter());
        } else
            viewHolder.titleView.setVisibility(View.GONE);
        viewHolder.deptView.setText(data.getData().getKsmc());
        viewHolder.wardView.setText(data.getData().getBqmc());
        // Highlight is recomputed on each bind, so it changes on screen only when the row is
        // rebound, for example after notifyDataSetChanged.
        viewHolder.contentLayout.setSelected(position == selectedPosition);

        // A fresh listener is made per bind; it reads the holder's adapter position at click time
        // rather than capturing the bound position.
        viewHolder.contentLayout.setOnClickListener(new ClinicalDeptWardClickListener(this, viewHolder));

    }


    final class ClinicalDeptWardViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayoutCompat contentLayout;
        private TextView deptView;
        private TextView wardView;
        private View dividerView;

        ClinicalDeptWardViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentLayout = itemView.findViewById(R.id.ll_content);
            deptView = itemView.findViewById(R.id.tv_dept);
            wardView = itemView.findViewById(R.id.tv_ward);
            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }
}
