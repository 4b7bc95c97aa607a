/*
 * Shows a center's to-do entries for today in a list with two row kinds: a title row and a patient
 * row. getItemViewType picks the kind for each position (type 0 when the entry has no patient,
 * otherwise 1). bindItemView then fills the row from the entry at the same index in the list that
 * is also handed to the superclass. For patient rows it returns the ids of the action button and
 * the row container; title rows return null.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.sys.component.adapter.MultiTypeAdapter;
import com.android.sys.component.adapter.ViewHolder;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DrawableUtils;
import com.syteza.ngaridoctor.remoteclinic.R;
import com.syteza.ngaridoctor.remoteclinic.http.response.FindTodoTodayForCenterResponse;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TodoTodayAdapter extends MultiTypeAdapter<FindTodoTodayForCenterResponse> {
    private List<FindTodoTodayForCenterResponse> todayResponses;
    /**
     * Filled once in the constructor, and the same instance is returned for every patient row.
     */
    private ArrayList<Integer> clickableViewIds = new ArrayList<>();
    private Context context;

    public TodoTodayAdapter(List<FindTodoTodayForCenterResponse> todayResponses, int[] types, Context context) {
        super(todayResponses, types);
        this.todayResponses = todayResponses;
        this.context = context;
        clickableViewIds.add(R.id.btn_action);
        clickableViewIds.add(R.id.rl_main);
    }

    @Override
    public ArrayList<Integer> bindItemView(int position, View itemView, ViewGroup parent, int type) {
        // Read before the type check, so position must be a valid index into the list even for
        // title rows.
        FindTodoTodayForCenterResponse response = todayResponses.get(position);
        if (type == 0) {
            TextView title = (TextView) ViewHolder.get(itemView, R.id.tv_title);
            title.setText("共享业务");
            return null;
        } else if (type == 1) {
            TextView textView = (TextView) ViewHolder.get(itemView, R.id.tv_index);
            TextView info = (TextView) ViewHolder.get(itemView, R.id.tv_patient_info);
            TextView sex = (TextView) ViewHolder.get(itemView, R.id.tv_patient_sex);
            TextView target = (TextView) ViewHolder.get(itemView, R.id.tv_target_doctor_info);
            TextView receive = (TextView) ViewHolder.get(itemView, R.id.tv_receive_doctor_info);
            Button action = (Button) ViewHolder.get(itemView, R.id.btn_action);
            textView.setBackground(DrawableUtils.createColorDrawable(0xFF8DB4F2));
            // The shown number is the adapter position itself, zero-padded below 10: position 7
            // shows "07" and position 12 shows "12".
            if (position < 10) {
                textView.setText("0" + String.valueOf(position));
            } else {
                textView.setText(String.valueOf(position));
            }
            info.setText(response.patient.getPatientName());
            // Age comes from the birthday parsed as yyyy-MM-dd, followed by two spaces and the sex
            // label. Only "1" gives the male label; any other value, null included, gives the
            // female label.
            sex.setText(DateUtils.calculateAge(DateUtils.parse(response.patient.getBirthday(), "yyyy-MM-dd")) + "  " + ("1".equals(response.patient.getPatientSex()) ? "男" : "女"));
            target.setText(response.record.getOppdoctorText());
            receive.setText(response.recDoc.name);
            // Status 0 gives the arrange label, and 1 or -1 gives the change label. Any other
            // status is only logged, and this call sets no button text.
            if (response.record.receiveStatus == 0) {
                action.setText("安排");
            } else if (1 == response.record.receiveStatus || -1 == response.record.receiveStatus) {
                action.setText("变更");
            } else {
                LogUtils.e("error receiveStatus is " + response.record.receiveStatus);
            }
            action.setTextColor(context.getResources().getColor(R.color.ngr_colorPrimary));
            action.setBackground(DrawableUtils.createStrokeDrawable(0xFFFFFFFF, context.getResources().getColor(R.color.ngr_colorPrimary), 2, 50F));
            return clickableViewIds;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list reports type 1 without indexing, so get() is never called on an
        // empty list.
        if (todayResponses == null || todayResponses.size() == 0)
            return 1;
        FindTodoTodayForCenterResponse response = todayResponses.get(position);
        if (response.patient == null)
            return 0;
        return 1;
    }

    @Override
    public boolean isHeader(int position) {
        // Only position 0 counts as a header, whatever its view type.
        return position == 0;
    }

}
