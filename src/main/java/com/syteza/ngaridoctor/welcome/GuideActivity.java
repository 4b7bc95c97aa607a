/*
 * Guide screen opened through start; its one clickable item, btn_start, opens UserLoginActivity.
 */
package com.syteza.ngaridoctor.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.user.UserLoginActivity;

/**
 * 首次启动的引导页，点"立即体验"进入登录页。
 */
public class GuideActivity extends SysFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Registers btn_start so clicks on it reach onClick.
        setClickableItems(R.id.btn_start);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            startActivity(new Intent(this, UserLoginActivity.class));
            // Finishing removes the guide from the back stack, so pressing back on the login page
            // does not return here.
            finish();
        }
    }
}
