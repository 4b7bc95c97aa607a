/*
 * Binds Patient items into rows of a layout the caller chooses, which must hold tv_name, tv_info
 * and tv_mobile.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

import eh.entity.mpi.Patient;

/**
 * Patients to pick for a transfer: name, sex and age, and the mobile unless it is hidden.
 */
public class PatientlistForTransferAdapter extends BaseRecyclerViewAdapter<Patient> {
    private Context context;
    /**
     * Fixed at construction. When true, the mobile is still bound to its view, but that view is
     * gone.
     */
    private boolean hideMobile;

    public PatientlistForTransferAdapter(Context context, List<Patient> list, int layoutId, boolean hideMobile) {
        super(list, layoutId);
        this.context = context;
        this.hideMobile = hideMobile;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, Patient item) {
        holder.setText(R.id.tv_name, item.getPatientName());
        holder.setText(R.id.tv_info, item.getPatientSexText() + "  " + item.getAge());
        holder.setText(R.id.tv_mobile, item.getMobile());
        // Visibility is set on every bind so a recycled row never keeps the other state.
        holder.setVisibility(R.id.tv_mobile, hideMobile ? View.GONE : View.VISIBLE);
        return null;
    }
}
