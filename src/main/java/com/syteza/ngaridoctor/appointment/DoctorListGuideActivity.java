/*
 * Shows a static guide with one start button; tapping it opens the selection screen with the
 * integer 4 and finishes this activity, so going back from the selection does not return here.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * How an appointment is booked for a patient; the button starts the doctor selection for an
 * appointment.
 */
@Route(path = "/appoint/doctorlistguide")
public class DoctorListGuideActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_doctorlistguide);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_guide_transfer));
        setClickableItems(R.id.btn_start);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // 4 is passed under KEY_DATA_INTEGER to the selection screen.
            ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", 4).navigation(this);
            // Finishing here keeps the guide out of the back stack.
            finish();
        }
    }
}
