/*
 * Lets the doctor refuse one consultation. The consult id comes from the "ConsultId" extra and the
 * reason from the text box. Confirm sends both, with the logged-in doctor's id, as a refuseConsult
 * request. A loading dialog covers the request and is dismissed on both outcomes. On success, two
 * EventBus events ask the inquiry detail and chat screens to reload, then this screen closes. On
 * failure, the server message is shown and the screen stays open for another try.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.InquireChatRefresh;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.inquire.http.request.ConsultService_refuseConsultRequest;

import de.greenrobot.event.EventBus;

/**
 * 拒绝咨询：医生填写拒绝理由后提交；成功后通知详情页和聊天页刷新并关闭本页。
 */
@Route(path = "/inquire/jujue")
public class JujueActivity extends SysFragmentActivity {

    private int consultId;
    private EditText reasonEdit;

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
        // A missing extra gives 0, and that 0 is sent as the consult id unchanged.
        consultId = intent.getIntExtra("ConsultId", 0);
    }

    @Override
    public void onClick(View v) {
        // Only back and confirm are registered in onCreate, so any id other than confirm closes
        // the screen.
        if (v.getId() != R.id.btn_confirm) {
            finish();
            return;
        }
        // Trimming first means a reason made only of spaces counts as empty and is rejected with a
        // toast, without a request.
        String reason = reasonEdit.getText().toString().trim();
        if (StringUtils.isEmpty(reason)) {
            ToastUtil.show(R.string.ngr_inquire_input_refuse_reason, android.widget.Toast.LENGTH_SHORT);
            return;
        }
        ConsultService_refuseConsultRequest request = new ConsultService_refuseConsultRequest();
        request.consultId = consultId;
        request.reason = reason;
        // The id comes from the session's doctor object as an Integer and is unboxed here, unlike
        // the doctorId string that other screens parse.
        request.doctorId = AppSession.doctor.getDoctorId().intValue();
        LoadingDialog.show(this);
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                // Both events are posted before finish(), so the screens underneath have already
                // been told to reload when this one closes.
                EventBus.getDefault().post(new InquireDetailNeedRefresh());
                EventBus.getDefault().post(new InquireChatRefresh());
                finish();
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                ToastUtil.show(msg);
            }
        });
    }
}
