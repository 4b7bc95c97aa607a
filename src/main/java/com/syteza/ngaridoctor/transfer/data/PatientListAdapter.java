/*
 * Binds a mixed list in which each PatientZhuanzhenModel is either a header row or a patient row,
 * told apart only by whether patient is null. Header rows show tagname, or the all-patients string
 * when tagname is null.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

import eh.entity.mpi.PatientZhuanzhenModel;

/**
 * Followed patients to pick for a transfer: tag rows show the tag's name, the first-item marker
 * heads all patients, patient rows show the patient.
 */
public class PatientListAdapter extends BaseListAdapter<PatientZhuanzhenModel> {

    public PatientListAdapter(Context context, List<PatientZhuanzhenModel> list) {
        super(list, R.layout.ngr_appoint_item_patient);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
        PatientZhuanzhenModel item = getItem(position);
        boolean patientRow = item.patient != null;
        TextView tag = (TextView) convertView.findViewById(R.id.tv_tag);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView info = (TextView) convertView.findViewById(R.id.tv_info);
        // All three visibilities are set on every bind because a recycled view may have been the
        // other kind of row.
        tag.setVisibility(patientRow ? View.GONE : View.VISIBLE);
        name.setVisibility(patientRow ? View.VISIBLE : View.GONE);
        info.setVisibility(patientRow ? View.VISIBLE : View.GONE);
        // Header rows return here; name and info keep their old text but stay hidden.
        if (!patientRow) {
            tag.setText(item.tagname != null ? item.tagname : context.getString(R.string.ngr_patient_allpatient));
            return null;
        }
        name.setText(item.patient.getPatientName());
        // The age comes from the birthday through DateUtils.getAge with 岁 as the unit text, placed
        // after the sex text and two spaces.
        info.setText(item.patient.getPatientSexText() + "  " + DateUtils.getAge(item.patient.getBirthday(), "岁"));
        return null;
    }
}
