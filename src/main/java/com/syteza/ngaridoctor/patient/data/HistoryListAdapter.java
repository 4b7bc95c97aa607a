/*
 * Fills each text row with a GetHistoryList's assess name over its score.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient's answered forms: name and score.
 */
public class HistoryListAdapter extends BaseListAdapter<GetHistoryList> {

    public HistoryListAdapter(Context context, List<GetHistoryList> list) {
        super(list, PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        GetHistoryList item = getItem(position);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_name)).setText(item.assessName);
        ((TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc)).setText(item.score);
        return null;
    }
}
