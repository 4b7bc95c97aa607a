/*
 * Binds each report item's test item name into tv_name and its report date into tv_desc, using the
 * text row layout passed to the base adapter.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * The lab reports of a medical examination.
 */
public class LabListAdapter extends BaseListAdapter<GetReportDetailByIdResponse.BodyBean> {

    public LabListAdapter(Context context, List<GetReportDetailByIdResponse.BodyBean> list) {
        // The base constructor shown takes only the list and the row layout, so the context is
        // assigned to the inherited field afterwards.
        super(list, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        // Binds straight into convertView without inflating, so it relies on the base class
        // supplying the row view.
        GetReportDetailByIdResponse.BodyBean item = getItem(position);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(item.getTestItemName());
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(item.getRePortDate());
        return null;
    }
}
