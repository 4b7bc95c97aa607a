/*
 * The constructor picks the row mode. The label constructor stores values, the item constructor
 * leaves it null, and getView chooses the mode by that null check. Both constructors copy their
 * input into a list of Object, so one base adapter and one row layout serve both modes.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseListAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.PatientResources;

import java.util.ArrayList;
import java.util.List;

/**
 * A report's rows: either label and value pairs, or the test items with result, unit and range.
 */
public class ReportDetailAdapter extends BaseListAdapter<Object> {
    /**
     * Non-null only in label mode, where it is indexed in parallel with the labels.
     */
    private List<String> values;

    public ReportDetailAdapter(Context context, List<String> labels, List<String> values) {
        super(new ArrayList<Object>(labels), PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
        this.values = values;
    }

    public ReportDetailAdapter(Context context, List<GetReportDetailByIdResponse.BodyBean.DetailListBean> items) {
        super(new ArrayList<Object>(items), PatientResources.LayoutRes.ngr_patient_item_text_row);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> getView(int position, View convertView, ViewGroup parent, int viewType) {
        TextView name = (TextView) convertView.findViewById(PatientResources.IdRes2.tv_name);
        TextView desc = (TextView) convertView.findViewById(PatientResources.IdRes2.tv_desc);
        Object item = getItem(position);
        // A non-null values list means label mode; otherwise every item is cast to a test item
        // bean.
        if (values != null) {
            name.setText((String) item);
            desc.setText(values.get(position));
        } else {
            GetReportDetailByIdResponse.BodyBean.DetailListBean bean = (GetReportDetailByIdResponse.BodyBean.DetailListBean) item;
            name.setText(bean.getTestItemName());
            // For example, result 5.2, unit mmol/L and range 3.9-6.1 give "5.2 mmol/L 3.9-6.1". A
            // null part prints as "null".
            desc.setText(bean.getTestResult() + " " + bean.getResultUnit() + " " + bean.getReferenceRange());
        }
        return null;
    }
}
