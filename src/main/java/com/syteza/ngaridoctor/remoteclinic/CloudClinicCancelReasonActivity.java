/*
 * Hosts CancleBusFragment, which collects a cancel reason and hands it back through submitReason.
 * The intent supplies the appoint source id and a clinic flag, and submitReason uses them to build
 * one of two cancel requests and send it. On success the screen closes and two refresh events are
 * posted so appointment lists can reload. The title, action label and cancel type are the
 * CancelHost answers that the fragment reads.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.CancelAppointRequest;
import com.syteza.ngaridoctor.http.request.CancelRemoteAppointRequest;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.publicmodule.canclereason.CancleBusFragment;

import de.greenrobot.event.EventBus;

import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;

/**
 * Cancels a remote clinic order (KEY_DATA_INTEGER) with a reason picked in CancleBusFragment;
 * telClinicFlag Appoint cancels the remote clinic, any other flag the plain appointment.
 */
@Route(path = "/remoteclinic/cancelreason")
public class CloudClinicCancelReasonActivity extends SysFragmentActivity implements CancleBusFragment.CancelHost {

    /**
     * Read from the intent and -1 when the extra is missing.
     */
    private int telClinicFlag;
    private int appointId;

    @Override
    public Fragment initRootFragment() {
        return new CancleBusFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.getInstance().checkLogin(this);
    }

    @Override
    public void resloveIntent(Intent intent) {
        telClinicFlag = intent.getIntExtra("telClinicFlag", -1);
        appointId = intent.getIntExtra("KEY_DATA_INTEGER", -1);
    }

    @Override
    public void submitReason(CancleBusFragment.ReasonItem ri) {
        // Read before the branch because both request types carry the doctor's name. This assumes
        // the session's login info holds a doctor.
        String doctorName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName();
        BaseRequest request;
        // Only the Appoint flag picks the remote cancel. Every other value, including the -1
        // default, falls through to the plain appointment cancel.
        if (telClinicFlag == TelClinicFlag.Appoint.value()) {
            CancelRemoteAppointRequest remote = new CancelRemoteAppointRequest();
            remote.doctorId = AppSession.doctorId;
            remote.cancelReason = ri.detailText;
            remote.appointSourceId = appointId;
            remote.doctorName = doctorName;
            // Both branches fill the same four fields, and request holds whichever was built so a
            // single send path serves both.
            request = remote;
        } else {
            CancelAppointRequest local = new CancelAppointRequest();
            local.doctorId = AppSession.doctorId;
            local.cancelReason = ri.detailText;
            local.appointSourceId = appointId;
            local.doctorName = doctorName;
            request = local;
        }
        // The loading dialog is dismissed in both callbacks, so it never stays up after a reply.
        LoadingDialog.show(getActivity());
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                LoadingDialog.dismiss();
                ToastUtil.show(getString(R.string.ngr_remoteclinic_submit_success));
                // After finish, the two events ask any subscribed screens to reload, since this
                // activity is no longer needed.
                finish();
                EventBus.getDefault().post(new RefreshAppointListEvent());
                EventBus.getDefault().post(new InformRefreshEvent());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String message) {
                LoadingDialog.dismiss();
                // On failure the screen stays open with the server message shown, so the doctor
                // can pick a reason and submit again.
                ToastUtil.show(message);
            }
        });
    }

    @Override
    public String getActionName() {
        return getString(R.string.ngr_remoteclinic_cancel_appoint);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.ngr_remoteclinic_cancel_reason_title);
    }

    @Override
    public int getCancelType() {
        // Fixed cancel type handed to the fragment through CancelHost. Its meaning lies with
        // CancleBusFragment.
        return 4;
    }
}
