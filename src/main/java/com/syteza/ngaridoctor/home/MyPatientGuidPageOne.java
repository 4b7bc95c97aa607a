/*
 * Shows the first page of a patient-list guide overlay. A tap anywhere opens MyPatientGuidPageTwo
 * and closes this page, and transitions run without animation.
 */
package com.syteza.ngaridoctor.home;

import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.nnzhys.R;

public class MyPatientGuidPageOne extends SysFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_guid_one);
        findViewById(android.R.id.content).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                MyPatientGuidPageTwo.start(getActivity());
                // finish is called right after starting page two, so this page is removed from the
                // back stack.
                finish();
            }
        });
    }


    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    /**
     * Back presses are ignored, so tapping the content is the only way forward.
     */
    @Override
    public void onBackPressed() {
    }
}
