/*
 * Shows a doctor's name, title, hospital, department, specialty and self-introduction from the
 * "doctor" extra. showDoctor fills the views and is protected so DoctorIntroduceActivity can fill
 * them after loading.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;

/**
 * Introduction page of the doctor passed in the "doctor" extra.
 */
@Route(path = "/user/doctorintroduce2")
public class DoctorIntroduce2Activity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_introduce);
        Doctor doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        // Without a "doctor" extra, as when started through DoctorIntroduceActivity.start, the
        // views stay empty here.
        if (doctor != null) {
            showDoctor(doctor);
        }
    }

    /**
     * Must run after setContentView, since it looks up each view in the current layout.
     */
    protected void showDoctor(Doctor doctor) {
        ((TextView) findViewById(R.id.name)).setText(doctor.getName());
        ((TextView) findViewById(R.id.protitle)).setText(doctor.getProTitleText());
        ((TextView) findViewById(R.id.hospital)).setText(doctor.getOrganText());
        ((TextView) findViewById(R.id.deparment)).setText(doctor.getDepartmentText());
        ((TextView) findViewById(R.id.good_at_content)).setText(doctor.getDomain());
        ((TextView) findViewById(R.id.self_introduce_content)).setText(doctor.getIntroduce());
    }
}
