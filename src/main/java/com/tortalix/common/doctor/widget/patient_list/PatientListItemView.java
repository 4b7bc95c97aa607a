/*
 * A compound row view that inflates its own layout into itself and fills six text fields from a
 * PatientInfo. setData adds a fixed Chinese label or suffix to each field and colours the bed text
 * by sex through SexColorUtil.
 */
package com.tortalix.common.doctor.widget.patient_list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tortalix.common.doctor.R;
import com.tortalix.common.doctor.model.PatientInfo;
import com.tortalix.common.doctor.util.SexColorUtil;

@SuppressWarnings("unused")
public class PatientListItemView extends LinearLayoutCompat {
    private TextView bedText;
    private TextView nameText;
    private TextView ageSexText;
    private TextView doctorText;
    private TextView enterTimeText;
    private TextView diagnoseText;

    public PatientListItemView(Context context) {
        super(context);
        initViews(context);
    }

    public PatientListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PatientListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the children directly, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.doctor_layout_patient_list_item, this);
        bedText = (TextView) findViewById(R.id.tv_bed);
        nameText = (TextView) findViewById(R.id.tv_name);
        ageSexText = (TextView) findViewById(R.id.tv_age_sex);
        doctorText = (TextView) findViewById(R.id.tv_doctor);
        enterTimeText = (TextView) findViewById(R.id.tv_enter_time);
        diagnoseText = (TextView) findViewById(R.id.tv_diagnose);
    }

    /**
     * data must be non-null, since every field is read from it without checks.
     */
    public void setData(PatientInfo data) {
        SexColorUtil.setSexStyle(bedText, getContext(), data.getSex());
        // For example, bed "12", age "45" and sex "男" give "12床" and "(45 男)".
        bedText.setText(TextUtils.concat(data.getBed(), "床"));
        nameText.setText(data.getName());
        ageSexText.setText(TextUtils.concat("(", data.getAge(), " ", data.getSex(), ")"));
        doctorText.setText(TextUtils.concat("主治医生:", data.getZzysmc()));
        enterTimeText.setText(TextUtils.concat("入院时间:", data.getRyrq()));
        diagnoseText.setText(TextUtils.concat("诊断:", data.getZdmc()));
    }
}
