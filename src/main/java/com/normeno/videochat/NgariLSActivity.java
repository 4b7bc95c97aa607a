package com.normeno.videochat;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.normeno.R;

/**
 * Shown over the lock screen when a video call arrives: who calls, and a button that opens the
 * app, where the ringing screen waits.
 */
@Route(path = "/videochat/lockscreen")
public class NgariLSActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_video_activity_lockscreen, -1, -1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Object doctorName = getIntent().getSerializableExtra("doctorName");
        ((TextView) findViewById(R.id.tv_name)).setText(doctorName == null ? "" : String.valueOf(doctorName));
        setClickableItems(R.id.open);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open) {
            finish();
        }
    }
}
