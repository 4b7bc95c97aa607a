package com.syteza.ngaridoctor.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * The sources of one doctor on one date (KEY_DATA_SERIALIZABLE, doctor); a pick is reported by the
 * list through AppointSourceListener.
 */
@Route(path = "/select/sourcelist")
public class SelectAppointSourceByDate extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_fragment);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_select_sourcelist_transfer));
    }

    @Override
    public Fragment initRootFragment() {
        return new NormalAppointSource();
    }
}
