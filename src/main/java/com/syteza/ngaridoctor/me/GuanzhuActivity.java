package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.sys.component.SysFragmentActivity;

/**
 * The doctors who follow me (their feed entries).
 */
public class GuanzhuActivity extends SysFragmentActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuanzhuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FensiByDoctorListFragment()).commit();
        }
    }
}
