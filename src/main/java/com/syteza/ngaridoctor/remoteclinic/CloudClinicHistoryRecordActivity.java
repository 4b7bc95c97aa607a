/*
 * Opens a screen whose only fragment, CloudClinicHistoryReceiveRecordFragment, lists the remote
 * clinics this doctor received. start launches it with no extras, and onCreate only sets the
 * shared layout and the title.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.sys.component.SysFragmentActivity;

/**
 * The desk's history: the remote clinics this doctor received, all, unfinished or completed.
 */
public class CloudClinicHistoryRecordActivity extends SysFragmentActivity {

    /**
     * No extras are needed because resloveIntent is not overridden here.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CloudClinicHistoryRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_fragment);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_history_record));
    }

    @Override
    public Fragment initRootFragment() {
        return new CloudClinicHistoryReceiveRecordFragment();
    }
}
