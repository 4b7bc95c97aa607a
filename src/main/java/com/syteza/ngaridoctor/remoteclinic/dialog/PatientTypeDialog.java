/*
 * Builds a dialog listing patient-type rule names under a tip line, but does not show it. The
 * caller gets the Dialog back, calls show, and handles taps through its own listener.
 */
package com.syteza.ngaridoctor.remoteclinic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.remoteclinic.R;

import java.util.ArrayList;

/**
 * Picks the patient type (follow-up rule) of a booking: the tip on top, one row per rule; a tap
 * goes to the caller's listener with the rule's position.
 */
public class PatientTypeDialog {

    /**
     * Positions follow the order of ruleNames, so the caller maps a clicked position back through
     * the same list. Nothing here dismisses the dialog after a tap.
     */
    public Dialog create(String tipText, Activity activity, ArrayList<String> ruleNames, BaseRecyclerViewAdapter.OnItemClickListener listener) {
        Dialog dialog = new Dialog(activity);
        // Inflated with no parent; the view is attached only when setContentView installs it.
        View view = activity.getLayoutInflater().inflate(R.layout.ngr_remoteclinic_dialog_patient_type, null);
        ((TextView) view.findViewById(R.id.tv_tip)).setText(tipText);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        BaseRecyclerViewAdapter<String> adapter = new BaseRecyclerViewAdapter<String>(ruleNames, R.layout.ngr_remoteclinic_item_patient_type) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String name) {
                holder.setText(R.id.tv_name, name);
                return null;
            }
        };
        adapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(adapter);
        dialog.setContentView(view);
        return dialog;
    }
}
