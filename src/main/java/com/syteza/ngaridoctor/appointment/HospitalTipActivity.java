/*
 * Displays the text passed in the intent extra "text" under a titled action bar; nothing else is
 * loaded, and a missing extra leaves the view empty.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * The hospital's notice to patients (extra "text") in full.
 */
@Route(path = "/appoint/hospitaltip")
public class HospitalTipActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_hospitaltip);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_hospitaltip_transfer));
        ((TextView) findViewById(R.id.tv_tip)).setText(getIntent().getStringExtra("text"));
    }
}
