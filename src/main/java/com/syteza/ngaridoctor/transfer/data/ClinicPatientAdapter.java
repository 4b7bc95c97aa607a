/*
 * Fills one clinic-patient row per ClinicPatientForTransferModel from its patient and its
 * transfer, either of which may be null.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.transfer.ClinicPatientForTransferActivity.ClinicPatientForTransferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer patients coming to the clinic: name, sex and age, and the confirmed visit time and place.
 */
public class ClinicPatientAdapter extends BaseListAdapter<ClinicPatientForTransferModel> {

    public ClinicPatientAdapter(Context context, List<ClinicPatientForTransferModel> list) {
        super(list, R.layout.ngr_appoint_item_clinic_patient);
        // Kept in the context field inherited from BaseListAdapter.
        this.context = context;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
        // A null patient blanks the name and info; a null transfer blanks the time line; a null
        // address leaves only the time followed by two spaces.
        ClinicPatientForTransferModel item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.patient == null ? "" : item.patient.getPatientName());
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(item.patient == null ? ""
                : item.patient.getPatientSexText() + "  " + item.patient.getAge());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.transfer == null ? ""
                : item.transfer.getConfirmClinicTime() + "  " + (item.transfer.getConfirmClinicAddr() == null ? "" : item.transfer.getConfirmClinicAddr()));
        return null;
    }
}
