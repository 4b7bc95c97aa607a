/*
 * Shows one network clinic order and drives its chat, finish and refuse actions. The clinic id
 * arrives in the "clinicID" extra. load() fetches the detail for that clinic and doctor, fills the
 * three texts and keeps the response in detail, which the buttons need. The screen is registered
 * on EventBus and reloads whenever a NeedRefresh is posted. That includes the one it posts itself
 * after finishing the clinic and the one NetClinicJujueActivity posts after a refusal. Requests
 * are bound to the DESTROY event through rxlifecycle, so answers arriving after destruction are
 * dropped.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.inquire.http.ClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;
import eh.entity.bus.ClinicDetailResponse;

/**
 * 网络门诊详情：患者、门诊状态和病情；可进入门诊聊天、完成门诊或拒绝门诊。
 */
@Route(path = "/inquire/netclinic/detail")
public class NetClinicDetailActivity extends SysFragmentActivity {

    /**
     * 门诊状态有变：列表重新加载，聊天页把 5（拒绝）和 7（完成）转告对方
     */
    public static class NeedRefresh {
        /**
         * Simple class name of the poster, set by the constructor.
         */
        public String from;
        /**
         * 7 after finishing here, 5 after a refusal; stays 0 when a poster leaves it unset.
         */
        public int status;
        public String activityName;

        public NeedRefresh(String from) {
            this.from = from;
        }
    }

    private int clinicId;
    private ClinicDetailResponse detail;
    private TextView patientText;
    private TextView statusText;
    private TextView conditionText;

    /**
     * Uses the same "clinicID" key that resloveIntent reads; the refuse screen uses its own
     * "clinicId" key.
     */
    public static void start(Context context, int clinicId) {
        Intent intent = new Intent(context, NetClinicDetailActivity.class);
        intent.putExtra("clinicID", clinicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_inquire_activity_netclinic_detail, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        patientText = (TextView) findViewById(R.id.tv_patientName);
        statusText = (TextView) findViewById(R.id.tv_status);
        conditionText = (TextView) findViewById(R.id.tv_condition);
        setClickableItems(new int[]{R.id.left, R.id.btn_chat, R.id.btn_finish, R.id.btn_reject});
        // Registration comes after the views are found, since a NeedRefresh calls load(), which
        // writes to those views; onDestroy unregisters.
        EventBus.getDefault().register(this);
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads for every NeedRefresh, whatever its from or status fields hold.
     */
    public void onEventMainThread(NeedRefresh needRefresh) {
        load();
    }

    @Override
    public void resloveIntent(Intent intent) {
        clinicId = intent.getIntExtra("clinicID", 0);
    }

    private void load() {
        LoadingDialog.show(this);
        // AppSession.doctorId is a string and must hold a decimal integer, or Integer.parseInt
        // throws before the request is sent.
        HttpClient.getInstance().create(ClinicApi.class).getClinicDetailByIdForDoctor(clinicId, Integer.parseInt(AppSession.doctorId))
                .compose(RxTransformers.<ClinicDetailResponse>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<ClinicDetailResponse>() {
                    @Override
                    public void onNext(ClinicDetailResponse response) {
                        LoadingDialog.dismiss();
                        // Stored before the texts are set; from now on onClick lets the chat,
                        // finish and reject buttons act.
                        detail = response;
                        // The patient name is set only when a patient is present; otherwise the
                        // layout's text stays.
                        if (response.patient != null) {
                            patientText.setText(response.patient.getPatientName());
                        }
                        statusText.setText(response.networkclinic.orderStatusText);
                        conditionText.setText(response.networkclinic.allericText);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Until the first load succeeds, detail is null and every button but back is ignored,
        // because chat needs the session id held in detail.
        if (detail == null && id != R.id.left) {
            return;
        }
        if (id == R.id.btn_chat) {
            ChatActivityForNetClinic.start(this, detail.networkclinic.sessionId, clinicId);
        } else if (id == R.id.btn_finish) {
            HttpClient.getInstance().create(ClinicApi.class).docFinishClinic(clinicId, 2)
                    .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            // Posting status 7 also reaches this screen's own onEventMainThread,
                            // so the detail reloads and the status text updates in place.
                            NeedRefresh needRefresh = new NeedRefresh(NetClinicDetailActivity.class.getSimpleName());
                            needRefresh.status = 7;
                            EventBus.getDefault().post(needRefresh);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(e.getMessage());
                        }
                    });
        } else if (id == R.id.btn_reject) {
            // Refusal happens on a separate screen; its success posts NeedRefresh with status 5,
            // which reloads this one.
            NetClinicJujueActivity.start(this, clinicId);
        } else {
            finish();
        }
    }
}
