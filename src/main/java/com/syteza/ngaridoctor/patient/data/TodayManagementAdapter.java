/*
 * Builds the rows of today's management list, where each bean is either a group header or a
 * patient row. The view type depends only on whether the bean's tagText is set. getView then fills
 * one text view per row, choosing the view id and the text by that type.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.patient.PatientResources;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's management rows: group headers (pinned; layout 0) and patients (layout 1).
 */
public class TodayManagementAdapter extends BaseListAdapter<QueryTodayManagementResponse.CompletedBean> {
    private QueryTodayManagementResponse response;

    public TodayManagementAdapter(List<QueryTodayManagementResponse.CompletedBean> list, QueryTodayManagementResponse response, int[] layouts, Context context) {
        super(list, layouts);
        this.response = response;
        this.context = context;
    }

    public void setResponse(QueryTodayManagementResponse response) {
        this.response = response;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null tagText, even an empty one, makes a header (type 0); anything else is a
        // patient row (type 1).
        return getItem(position).tagText != null ? 0 : 1;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        // Headers show tagText in tv_title. Patient rows show the patient's name in tv_name, so a
        // patient row must carry a non-null patient.
        QueryTodayManagementResponse.CompletedBean bean = getItem(position);
        ((TextView) convertView.findViewById(viewType == 0 ? PatientResources.IdRes2.tv_title : PatientResources.IdRes2.tv_name)).setText(viewType == 0 ? bean.tagText : bean.patient.getPatientName());
        return null;
    }
}
