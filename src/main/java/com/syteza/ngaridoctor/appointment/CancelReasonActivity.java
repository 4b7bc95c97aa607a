/*
 * Hosts CancleBusFragment to pick a cancellation reason, then cancels the appointment source named
 * in the intent using the chosen reason text. submitReason sends the remote cancel request when
 * the intent's telClinicFlag equals TelClinicFlag.Appoint and the regular one otherwise. After a
 * successful cancel the activity closes and posts RefreshAppointListEvent so open appointment
 * lists reload; the remote path posts it on failure too.
 */
package com.syteza.ngaridoctor.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.CancelAppointRequest;
import com.syteza.ngaridoctor.http.request.CancelRemoteAppointRequest;
import com.syteza.ngaridoctor.publicmodule.canclereason.CancleBusFragment;
import de.greenrobot.event.EventBus;

import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;

@Route(path = "/appoint/cancelreason")
public class CancelReasonActivity extends SysFragmentActivity implements CancleBusFragment.CancelHost {

    private int telClinicFlag;
    private int appointSourceId;

    @Override
    public Fragment initRootFragment() {
        return new CancleBusFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Both extras default to -1 when absent, and appointSourceId is sent to the server as
        // read.
        telClinicFlag = intent.getIntExtra("telClinicFlag", -1);
        appointSourceId = intent.getIntExtra("KEY_DATA_INTEGER", -1);
    }

    /**
     * 取消预约
     */
    private void cancelAppoint(String detailText) {
        LoadingDialog.show(getActivity());
        CancelAppointRequest request = new CancelAppointRequest();
        request.doctorId = AppSession.doctorId;
        request.cancelReason = detailText;
        request.appointSourceId = appointSourceId;
        // The doctor's name comes from the login info, so a logged-in session is needed.
        request.doctorName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(Serializable object) {
                LoadingDialog.dismiss();
                ToastUtil.show("提交成功");
                finish();
                //刷新列表
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String message) {
                // On failure the server message is shown and the activity stays open, so another
                // reason can be submitted.
                ToastUtil.show(message);
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Same steps as cancelAppoint but with CancelRemoteAppointRequest; failure also posts the
     * refresh event, so lists reload even when the cancel fails.
     */
    private void cancelRemoteAppoint(String detailText) {
        LoadingDialog.show(getActivity());
        CancelRemoteAppointRequest request = new CancelRemoteAppointRequest();
        request.doctorId = AppSession.doctorId;
        request.cancelReason = detailText;
        request.appointSourceId = appointSourceId;
        request.doctorName = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getName();
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {

            @Override
            public void onSuccess(Serializable object) {
                LoadingDialog.dismiss();
                ToastUtil.show("提交成功");
                finish();
                //刷新列表
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String message) {
                ToastUtil.show(message);
                LoadingDialog.dismiss();
                //刷新列表
                EventBus.getDefault().post(new RefreshAppointListEvent());
            }
        });
    }

    @Override
    public void submitReason(CancleBusFragment.ReasonItem ri) {
        // Only TelClinicFlag.Appoint goes the remote route; every other value, Online included,
        // uses the regular cancel.
        if (telClinicFlag == TelClinicFlag.Appoint.value()) {
            cancelRemoteAppoint(ri.detailText);
        } else {
            cancelAppoint(ri.detailText);
        }
    }

    @Override
    public String getActionName() {
        return "取消预约";
    }

    @Override
    public String getTitleText() {
        return "选择取消预约的原因";
    }

    @Override
    public int getCancelType() {
        return 4;
    }
}
