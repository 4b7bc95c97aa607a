/*
 * Shows a doctor's details by placing a DcDetailFragment as the whole content. Through
 * getInstanceParam, it supplies that fragment's layout and the doctor from the "doctor" extra.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;

import java.util.List;

/**
 * My profile details: hosts DcDetailFragment for the given doctor.
 */
public class DoctorDetailActivity extends SysFragmentActivity {

    public static void start(Context context, Doctor doctor, List groups) {
        context.startActivity(new Intent(context, DoctorDetailActivity.class).putExtra("doctor", doctor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after a recreation the fragment manager restores the
        // fragment, and replacing again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DcDetailFragment()).commit();
        }
    }

    @Override
    public Object getInstanceParam(Object flag) {
        // Any other flag gets null.
        if (flag instanceof DcDetailFragment) {
            DcDetailFragment.DcDetailParam param = new DcDetailFragment.DcDetailParam();
            param.setLayoutId(R.layout.fragment_dc_detail);
            param.setDoctor((Doctor) getIntent().getSerializableExtra("doctor"));
            return param;
        }
        return null;
    }
}
