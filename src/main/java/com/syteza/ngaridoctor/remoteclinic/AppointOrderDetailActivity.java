package com.syteza.ngaridoctor.remoteclinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.AppSession;

/**
 * The order of one remote clinic (KEY_DATA_INTEGER, the appoint record id), shown by
 * AppointDetailFragment.
 */
@Route(path = "/remoteclinic/appointorder")
public class AppointOrderDetailActivity extends SysFragmentActivity {
    /**
     * Booked through another channel (offline): only the basic fields are shown.
     */
    public boolean isOtherChannel;
    /**
     * Opened right after booking: the patient row does not open the patient page.
     */
    public boolean isFromAddAppoint;

    @Override
    public void resloveIntent(Intent intent) {
        isOtherChannel = intent.getBooleanExtra("isOffLineAppoint", false);
        isFromAddAppoint = intent.getBooleanExtra("isFromAddAppoint", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_fragment);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_remoteclinic_appointorder_detail));
    }

    @Override
    public Fragment initRootFragment() {
        return new AppointDetailFragment();
    }
}
