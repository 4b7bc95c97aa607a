package com.syteza.ngaridoctor.remoteclinic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;

/**
 * Searches doctors for a remote clinic (KEY_DATA_INTEGER, the business type that chooses the
 * search: 8 the centre's receiving doctors, 9 invoicing, else the clinic search).
 */
@Route(path = "/remoteclinic/search")
public class SearchForRemoteClinicActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_fragment);
    }

    @Override
    public Fragment initRootFragment() {
        SearchDoctorForRemoteClinicFragment fragment = new SearchDoctorForRemoteClinicFragment();
        Bundle args = new Bundle();
        args.putInt("mBussType", getIntent().getIntExtra("KEY_DATA_INTEGER", 1));
        fragment.setArguments(args);
        return fragment;
    }
}
