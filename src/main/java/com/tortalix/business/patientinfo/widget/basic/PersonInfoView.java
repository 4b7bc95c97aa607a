/*
 * Fills nine labelled text views with one patient's basic details. setData adds fixed Chinese
 * labels to each value and reformats the dates with DateUtil. It works out the day of the hospital
 * stay from the admission time. It also hides the grade view when that value is empty.
 */
package com.tortalix.business.patientinfo.widget.basic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.PatientBasicInfo;
import com.tortalix.lib.common.util.DateUtil;

import java.util.Date;

/* 个人信息控件 */
public class PersonInfoView extends android.support.v7.widget.LinearLayoutCompat {

    private TextView nursingGradeView;
    private TextView inHospitalDaysView;
    private TextView emrIndexView;
    private TextView outpatientIndexView;
    private TextView enterDateView;
    private TextView insuranceView;
    private TextView birthdayView;
    private TextView phoneView;
    private TextView addressView;


    public PersonInfoView(Context context) {
        super(context);
        initView(context);
    }

    public PersonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.patientinfo_layout_person_info, this);

        nursingGradeView = (TextView)findViewById(R.id.tv_nursing_grade);
        inHospitalDaysView = (TextView)findViewById(R.id.tv_in_hospital_days);
        emrIndexView = (TextView)findViewById(R.id.tv_emr_index);
        outpatientIndexView = (TextView)findViewById(R.id.tv_outpatient_index);
        enterDateView = (TextView)findViewById(R.id.tv_enter_date);
        insuranceView = (TextView)findViewById(R.id.tv_insurance);
        birthdayView = (TextView)findViewById(R.id.tv_birthday);
        phoneView = (TextView)findViewById(R.id.tv_phone);
        addressView = (TextView)findViewById(R.id.tv_address);
    }

    public void setData(PatientBasicInfo patientInfo) {
        // When getHlmc is empty, the grade view is hidden and the day text drops its "   /   "
        // separator, so the line does not start with a slash.
        if (!TextUtils.isEmpty(patientInfo.getHlmc())) {
            nursingGradeView.setVisibility(VISIBLE);
            nursingGradeView.setText(patientInfo.getHlmc());
            inHospitalDaysView.setText(TextUtils.concat("   /   ", "住院第", formatHospitalDays(patientInfo.getRyrq())));
        } else {
            nursingGradeView.setVisibility(GONE);
            inHospitalDaysView.setText(TextUtils.concat("住院第", formatHospitalDays(patientInfo.getRyrq())));
        }

        emrIndexView.setText(TextUtils.concat("病历号:", patientInfo.getBlh()));
        outpatientIndexView.setText(TextUtils.concat("门诊号:", patientInfo.getMzh()));
        // The admission time is read with the pattern "yyyyMMddHH:mm:ss" and shown as "yyyy-MM-dd
        // HH:mm"; formatHospitalDays reads the same field with the same pattern.
        enterDateView.setText(TextUtils.concat("入院日期:", DateUtil.dateReformat(patientInfo.getRyrq(), "yyyyMMddHH:mm:ss", "yyyy-MM-dd HH:mm")));
        insuranceView.setText(TextUtils.concat("医保说明:", patientInfo.getYbsm()));
        birthdayView.setText(TextUtils.concat("出生日期:", DateUtil.dateReformat(patientInfo.getBirth(), "yyyyMMdd", "yyyy-MM-dd")));
        phoneView.setText(TextUtils.concat("联系电话:", patientInfo.getXzlxdh()));
        // The three address parts are joined with no separator between them.
        addressView.setText(TextUtils.concat("家庭住址:", patientInfo.getXzssmc(), patientInfo.getXzqxmc(), patientInfo.getXzdzjd()));
    }


    /**
     * The value is first cut to a day-only string and then parsed back, so the time of day is
     * dropped. If it cannot be parsed, an empty string is returned and the day text shows only its
     * label.
     */
    private static String formatHospitalDays(String dateTime) {
        String ryrq = DateUtil.dateReformat(dateTime, "yyyyMMddHH:mm:ss", "yyyyMMdd");
        Date ryDate = DateUtil.dateParse(ryrq, "yyyyMMdd");

        if (ryDate == null) {
            return "";
        } else {
            Date date = new Date();
            // Counts whole 24-hour spans (86,400,000 ms, which fits in an int) from
            // DateUtil.floorDate of the admission day up to now, plus 1, so the admission day is
            // day 1. For example, 30 hours elapsed gives 30 / 24 = 1, then 1 + 1 = 2, shown as
            // "2天".
            return ((int)((date.getTime() - DateUtil.floorDate(ryDate)) / (24 * 3600 * 1000)) + 1) + "天";
        }
    }

}
