/*
 * Row that displays a doctor name: it inflates its own layout and writes the given string into the
 * inflated text view. It attaches no listeners, so choosing a doctor is handled outside this view.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tortalix.business.patientinfo.R;

public class SelectCheckroomDoctorView extends RelativeLayout {

    private AppCompatTextView doctorText;

    public SelectCheckroomDoctorView(Context context) {
        super(context);
        initView(context);
    }

    public SelectCheckroomDoctorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectCheckroomDoctorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_checkroom_doctor_select, this);
        // Set by every constructor through initView, so setSelectDoctor can rely on it not being
        // null.
        doctorText = findViewById(R.id.tv_checkroom_doc);
    }

    public void setSelectDoctor(String doctor) {
        doctorText.setText(doctor);
    }
}
