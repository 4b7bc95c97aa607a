/*
 * Fills each text row with a patient's name and mobile number, and sets the list_item_patient id
 * on the row view at every bind.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import eh.entity.mpi.Patient;
import java.util.ArrayList;
import java.util.List;

/**
 * Patients found by a search: name and mobile.
 */
public class PatientListAdapter extends BaseListAdapter<Patient> {

    public PatientListAdapter(Context context, List<Patient> list) {
        super(list, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        Patient item = getItem(position);
        // the searches pick a patient by this row id (SearchPatientActivity, SearchOnlyPatientOrLableActivity)
        convertView.setId(PatientResources.IdRes2.list_item_patient);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(item.getPatientName());
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(item.getMobile());
        return null;
    }
}
