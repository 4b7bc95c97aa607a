package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.nnzhys.R;

import java.util.ArrayList;
import java.util.List;

import eh.entity.mpi.PatientZhuanzhenModel;

/**
 * Followed patients to pick for a transfer; the first patient of a tag group shows the tag name.
 */
public class PatientListAdapter extends BaseListAdapter<PatientZhuanzhenModel> {

    public PatientListAdapter(Context context, List<PatientZhuanzhenModel> list) {
        super(list, R.layout.ngr_appoint_item_patient);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
        PatientZhuanzhenModel item = getItem(position);
        TextView tag = (TextView) convertView.findViewById(R.id.tv_tag);
        tag.setVisibility(item.isfirstitem ? View.VISIBLE : View.GONE);
        tag.setText(item.tagname);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.patient.getPatientName());
        ((TextView) convertView.findViewById(R.id.tv_info)).setText(item.patient.getPatientSexText() + "  " + item.patient.getAge());
        return null;
    }
}
