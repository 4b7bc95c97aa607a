/*
 * Refuses a network clinic with a typed reason. Confirm trims the reason and rejects an empty one
 * with a toast. Otherwise it calls doctorRejectClinic for the clinic id under a loading dialog. On
 * success it posts NetClinicDetailActivity.NeedRefresh, with status 5 and this class's simple name
 * as from, then closes. On error it shows the message and stays open. The call is bound to the
 * DESTROY event, so closing the screen mid-request drops the answer.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.inquire.http.ClinicApi;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

/**
 * 拒绝网络门诊：填写理由后提交；成功后以状态 5 通知门诊列表、详情和聊天页。
 */
public class NetClinicJujueActivity extends SysFragmentActivity {
    private int clinicId;
    private EditText reasonEdit;

    /**
     * This class has no route annotation, so it is opened through this method; the "clinicId" key
     * must match resloveIntent.
     */
    public static void start(Context context, int clinicId) {
        Intent intent = new Intent(context, NetClinicJujueActivity.class);
        intent.putExtra("clinicId", clinicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_inquire_activity_jujue, -1, -1);
        if (!AppSession.getInstance().checkLogin(this)) {
            return;
        }
        reasonEdit = (EditText) findViewById(R.id.et_reason);
        setClickableItems(new int[]{R.id.left, R.id.btn_confirm});
    }

    @Override
    public void resloveIntent(Intent intent) {
        // 0 when the extra is missing, and that 0 is then sent as the clinic id.
        clinicId = intent.getIntExtra("clinicId", 0);
    }

    @Override
    public void onClick(View v) {
        // Back and confirm are the two registered views; anything other than confirm closes the
        // screen.
        if (v.getId() != R.id.btn_confirm) {
            finish();
            return;
        }
        String reason = reasonEdit.getText().toString().trim();
        if (StringUtils.isEmpty(reason)) {
            ToastUtil.show(R.string.ngr_inquire_input_refuse_reason, android.widget.Toast.LENGTH_SHORT);
            return;
        }
        LoadingDialog.show(this);
        HttpClient.getInstance().create(ClinicApi.class).doctorRejectClinic(clinicId, reason)
                .compose(RxTransformers.<String>bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        LoadingDialog.dismiss();
                        // Status 5 marks a refusal for listeners; the detail screen reloads on any
                        // NeedRefresh regardless of status.
                        NetClinicDetailActivity.NeedRefresh needRefresh = new NetClinicDetailActivity.NeedRefresh(NetClinicJujueActivity.class.getSimpleName());
                        needRefresh.status = 5;
                        EventBus.getDefault().post(needRefresh);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastUtil.show(e.getMessage());
                    }
                });
    }
}
