/*
 * Shows each PatientIndicatorResponse's indicator in a text row: its name, then value, unit and
 * take time on the second line. setData swaps in a new list through the base adapter's
 * setDataList.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.patient.PatientResources;

import eh.entity.mpi.PatientIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A patient's latest health indicators: name, and value with unit and time.
 */
public class PatientIndicatorAdapter extends BaseListAdapter<PatientIndicatorResponse> {

    public PatientIndicatorAdapter(Context context, List<PatientIndicatorResponse> list) {
        super(list, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    public void setData(List<PatientIndicatorResponse> list) {
        // The new list goes through setDataList rather than being assigned here.
        setDataList(list);
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        PatientIndicator indicator = getItem(position).indicator;
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(indicator.name);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(indicator.indicatorValue + indicator.unit + " " + indicator.takeTime);
        return null;
    }
}
