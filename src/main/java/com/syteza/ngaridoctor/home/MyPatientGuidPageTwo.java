/*
 * Middle screen of the MyPatientGuidPage sequence. A tap anywhere on its content starts
 * MyPatientGuidPageThree and finishes this screen, so the guide advances one page per tap while
 * back presses are ignored.
 */
package com.syteza.ngaridoctor.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.nnzhys.R;

public class MyPatientGuidPageTwo extends SysFragmentActivity {

    public static void start(Context context){
        context.startActivity(new Intent(context,MyPatientGuidPageTwo.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_guid_two);
        findViewById(android.R.id.content).setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Three is started before finish, so it opens over this screen, which then leaves
                // the stack; there is no way back to it.
                MyPatientGuidPageThree.start(getActivity());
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
