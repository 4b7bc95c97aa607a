/*
 * Last screen of the MyPatientGuidPage sequence. A tap anywhere on its content finishes it, and
 * because back presses are ignored, that tap is the only way to leave.
 */
package com.syteza.ngaridoctor.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.nnzhys.R;

public class MyPatientGuidPageThree extends SysFragmentActivity {

    public static void start(Context context){
        context.startActivity(new Intent(context,MyPatientGuidPageThree.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_guid_three);
        // The listener sits on android.R.id.content, so a tap on any part of the layout closes the
        // page.
        findViewById(android.R.id.content).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                finish();
            }
        });
    }

    // guide pages always open without a transition animation
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    // back is ignored while the guide is shown
    @Override
    public void onBackPressed(){
    }
}
