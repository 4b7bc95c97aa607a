/*
 * Shows one doctor's profile from the serialized Doctor that start passes in. onCreate reads the
 * doctor stored by resloveIntent and fills the name, title, department, hospital, domain and
 * avatar views.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.publicmodule.DoctorUiHelper;

import eh.entity.base.Doctor;

/**
 * The page of a doctor online for real-time (online) clinics: photo, name, title, department,
 * hospital and domain.
 */
public class OnlineDoctorInfoActivity extends SysFragmentActivity {

    /**
     * The views in onCreate read this with no null check, so callers must go through start with a
     * doctor.
     */
    private Doctor doctor;

    public static void start(Context context, Doctor doctor) {
        context.startActivity(new Intent(context, OnlineDoctorInfoActivity.class).putExtra("KEY_DATA_SERIALIZABLE", doctor));
    }

    @Override
    public void resloveIntent(Intent intent) {
        doctor = (Doctor) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_online_doctor_info);
        // A null title shows as an empty string, as on the doctor list rows.
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_doctor_info));
        ((TextView) findViewById(R.id.tv_name)).setText(doctor.name + "  " + (doctor.proTitleText == null ? "" : doctor.proTitleText));
        ((TextView) findViewById(R.id.tv_department_hospital)).setText(doctor.organProfessionText + "  " + doctor.organText);
        ((TextView) findViewById(R.id.tv_attending_disease)).setText(getString(R.string.ngr_remoteclinic_domain) + doctor.domain);
        // The avatar is loaded by DoctorUiHelper, the same helper the remote clinic doctor list
        // uses.
        DoctorUiHelper.loadDoctorAvatar(doctor, (ImageView) findViewById(R.id.iv_photo));
    }
}
