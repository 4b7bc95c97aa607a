/*
 * Handles a click on a clinical dept-ward row by storing the holder's current adapter position as
 * the adapter's selection and, when a listener is set and that position lies inside the list,
 * passing the row's DeptWard to it.
 */
package com.tortalix.business.support.environment.clinicaldeptwardselect;

import android.view.View;

final class ClinicalDeptWardClickListener implements View.OnClickListener {
    final ClinicalDeptWardAdapter adapter;
    final ClinicalDeptWardAdapter.ClinicalDeptWardViewHolder holder;

    ClinicalDeptWardClickListener(ClinicalDeptWardAdapter adapter, ClinicalDeptWardAdapter.ClinicalDeptWardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedPosition = holder.getAdapterPosition();
        // getAdapterPosition returns -1 while the holder has no valid position; this range check
        // keeps that from reaching list.get.
        if (adapter.listener != null && adapter.selectedPosition >= 0 && adapter.selectedPosition <= adapter.list.size() - 1) {
            adapter.listener.onWardSelected(adapter.list.get(adapter.selectedPosition).getData());
        }

    }
}
