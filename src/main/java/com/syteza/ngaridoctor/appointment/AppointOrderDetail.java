/*
 * Shows the detail of one appointment record, chosen by the KEY_DATA_INTEGER extra. Below the
 * detail sits a sliding panel that holds a transfer detail fragment. onCreate starts loading the
 * record as soon as the id is known, and then sets up the action bar and adds both fragments to
 * the shared container. When the response arrives, the record is bound into the detail fragment.
 * If the record has a transfer id, the transfer is also loaded and the panel is enabled; if it
 * does not, the panel stays disabled. Back presses collapse an open panel before they are allowed
 * to leave the screen.
 */
package com.syteza.ngaridoctor.appointment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SlidingUpPanelLayout;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.listener.InternalClickListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.GetAppointRecordInfoDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.AppointRecordResponse;
import com.syteza.ngaridoctor.res.AppResources;
import com.syteza.ngaridoctor.transfer.TransferDetailFragment;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;

@Route(path = "/appoint/appointorder")
public class AppointOrderDetail extends SysFragmentActivity {
    TransferDetailFragment transferFragment;
    SlidingUpPanelLayout slidingPanel;
    AppointDetailFragment detailFragment;
    TextView pullHintView;
    ImageView rotateView;
    View headerTranslationView;

    private int recordId;
    private int pageIndex = 1;
    public boolean isOffLineAppoint = false;
    AppointRecordResponse appointRecordResponse;
    private boolean initialFlag = true;

    /**
     * Read from the "isFromPatientInfoActivity" extra, and false when the extra is missing; the
     * initializer here is overwritten as soon as the login check passes.
     */
    public boolean isFromPatientInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login check fails, onCreate stops here, so no content view is set and no
        // request is made.
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        isFromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity",false);
        isOffLineAppoint = this.getIntent().getBooleanExtra("isOffLineAppoint", false);
        setContentViewWithHintActionBar(AppResources.LayoutRes.ngr_appoint_activity_appoint_pulltoswipe);

        recordId = this.getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        // The request goes out before the fragments are added. Its success callback uses
        // slidingPanel, detailFragment and transferFragment, which are all assigned later in this
        // method.
        loadRecordInfo();

        mHintView.getActionBar().setTitle(getResources().getString(AppResources.Strings.ngr_appoint_appointorder_detail));

        mHintView.getActionBar().getNavigationView().setOnClickListener(new InternalClickListener() {
            @Override
            public void onClickInternal(View v) {
                onBackPressed();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();

        slidingPanel = (SlidingUpPanelLayout) findView(AppResources.IdRes.fragment_container);
        // The panel starts disabled and is enabled only in the success callback, and only for a
        // record that has a transfer.
        slidingPanel.setEnabled(false);

        transferFragment = new TransferDetailFragment();
        detailFragment = new AppointDetailFragment();
        fragmentManager.beginTransaction().replace(AppResources.IdRes.fragment_container, detailFragment).commit();
        // Both fragments share the same container: the detail fragment replaces what is there, and
        // the transfer fragment is added on top of it.
        fragmentManager.beginTransaction().add(AppResources.IdRes.fragment_container, transferFragment).commit();
        // Running the pending transactions now attaches the fragments at once, so the isAdded
        // check in the success callback can pass.
        fragmentManager.executePendingTransactions();

        LayoutInflater infla = LayoutInflater.from(this);
        View rootView = infla.inflate(AppResources.LayoutRes.ngr_appoint_view_appointheader, null);

        headerTranslationView = rootView.findViewById(AppResources.IdRes.header_translation);
        rotateView = (ImageView) rootView.findViewById(AppResources.IdRes.iv_RotateView);
        pullHintView = (TextView) rootView.findViewById(AppResources.IdRes.tv_pull_hint);

        getResources().getString(AppResources.Strings.ngr_appoint_appointorder_detail);
        getResources().getString(AppResources.Strings.ngr_appoint_appoint_transfer_order);
    }




    /**
     * Expands the panel only from the collapsed or anchored state, and does nothing when it is
     * already expanded or has not been set up yet.
     */
    public void expandPanel() {
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED ||
                    slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the panel is expanded or anchored, Back only collapses it and tells the transfer
        // fragment. The screen closes only when Back is pressed with the panel already collapsed.
        if (slidingPanel != null) {
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                    slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                transferFragment.onPanelCollapsed();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The session is released only when the activity is actually finishing, and not on an
        // ordinary pause.
        if (this.isFinishing()) {
            AppSession.getInstance().release(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void loadRecordInfo() {
        // With no id, or an id of 0 or below, nothing is requested, and the detail fragment never
        // receives a record.
        if (recordId <= 0)
            return;
        GetAppointRecordInfoDoctorSignRequest apt = new GetAppointRecordInfoDoctorSignRequest();
        apt.appointRecordId = recordId;
        apt.organId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getOrganId();
        // The offline flag from the intent becomes isNotOnline: 1 for an offline appointment, 0
        // otherwise.
        if (isOffLineAppoint) {
            apt.isNotOnline = 1;
        }else
        {
            apt.isNotOnline = 0;
        }

        apt.jobNumber = AppSession.getInstance().getLoginInfo().getBody().getProperties().getEmployment().getJobNumber();
        apt.doctorId = AppSession.doctor.doctorId;

        RequestHelper.request(apt, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {

                appointRecordResponse = (AppointRecordResponse) response;
                LogUtils.e("--------------------------------" + appointRecordResponse.appointRecord.getTransferId());
                if (appointRecordResponse.appointRecord.getTransferId() > 0) {
                    // The transfer id is also stored on this activity's intent as "transferid".
                    getIntent().putExtra("transferid", appointRecordResponse.appointRecord.getTransferId());
                    // The transfer is loaded only while the transfer fragment is added and not
                    // detached. The detail is bound either way, with VISIBLE telling it that a
                    // transfer exists.
                    if (!(transferFragment == null ||
                            !transferFragment.isAdded() || transferFragment.isDetached())) {
                        transferFragment.loadTransfer(appointRecordResponse.appointRecord.getTransferId());
                    }
                    detailFragment.bindRecord(AppointOrderDetail.this.appointRecordResponse, View.VISIBLE);
                    slidingPanel.setEnabled(true);
                } else {
                    detailFragment.bindRecord(AppointOrderDetail.this.appointRecordResponse, View.GONE);
                }
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

}
