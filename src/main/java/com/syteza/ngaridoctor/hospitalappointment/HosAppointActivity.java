/*
 * Shows the doctor's in-patient appointment list and a button to apply for one. onCreate sets up
 * the layout with a hint action bar and titles it. It then puts a HosAppointListFragment into the
 * fragment container and registers the apply button. onClick routes that button to the application
 * screen. The nested fragment only supplies the list type and the detail route to the shared
 * pending list.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.audit.fragment.AuditPendingFragment;
import com.syteza.ngaridoctor.nnzhys.R;

/**
 * The doctor's in-patient appointments (transfer list type 8), with a button to apply for one.
 */
@Route(path = "/hosappoint/hosappoint")
public class HosAppointActivity extends SysFragmentActivity {

    /**
     * The in-patient appointments; a tap opens their detail.
     */
    public static class HosAppointListFragment extends AuditPendingFragment {
        @Override
        protected int listType() {
            return 8;
        }

        @Override
        protected String detailPath() {
            return "/hosappoint/hosappointdetail";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_hosappoint);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_appoint_hosappoint_transfer));
        // replace, not add, so whatever fragment sits in the container is swapped out rather than
        // stacked under a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HosAppointListFragment()).commit();
        // Registers the apply button so that its taps reach onClick below.
        setClickableItems(R.id.btn_apply);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_apply) {
            ARouter.getInstance().build("/hosappoint/hosappointapply").navigation(this);
        }
    }
}
