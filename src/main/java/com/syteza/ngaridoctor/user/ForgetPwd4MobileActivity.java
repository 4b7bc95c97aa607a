/*
 * Checks the logged-in doctor's bound mobile by SMS before a new password may be set. The mobile
 * comes from AppSession and cannot be edited. One button requests a code; the other checks the
 * code on the server and, on success, starts ResetPassword4MobileActivity with the mobile and the
 * code.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastUtil;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SmsValidateCodeAction;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

/**
 * Forgotten password while changing the bound mobile: an SMS code to the bound mobile, then a
 * new password (ResetPassword4MobileActivity).
 */
@Route(path = "/main/forgetpwd4mobile")
public class ForgetPwd4MobileActivity extends SysFragmentActivity {
    private EditText phoneEdit, codeEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgetPwd4MobileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        phoneEdit = (EditText) findViewById(R.id.username);
        codeEdit = (EditText) findViewById(R.id.validate_code);
        // AppSession.doctor must be set, meaning a doctor is logged in, before this screen opens.
        phoneEdit.setText(AppSession.doctor.getMobile());
        phoneEdit.setEnabled(false);
        setClickableItems(new int[]{R.id.get_validate_code, R.id.next_step});
    }

    /**
     * All spaces are removed, so grouping spaces in the displayed number never reach the server.
     */
    private String mobile() {
        return phoneEdit.getText().toString().replaceAll(" ", "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_validate_code) {
            // The code button is disabled at once so repeated taps do not send several SMS
            // requests; nothing in this class enables it again.
            v.setEnabled(false);
            new SmsValidateCodeAction(this, mobile(), "doctor").execute();
        } else if (v.getId() == R.id.next_step) {
            // The code is sent as typed, without trimming.
            final String code = codeEdit.getText().toString();
            // The result is dropped once the activity is destroyed, so onNext never starts a
            // screen or shows a toast from a dead activity.
            HttpClient.getInstance().create(MainHttpService.class).checkValidateCodeForDoctorRegister(mobile(), code)
                    .compose(RxTransformers.<Boolean>bindLifecycle(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean ok) {
                            // true moves on to the reset screen; false shows the wrong-code toast
                            // and keeps this screen.
                            if (ok) {
                                ResetPassword4MobileActivity.start(ForgetPwd4MobileActivity.this, mobile(), code);
                            } else {
                                ToastUtil.show(ForgetPwd4MobileActivity.this, R.string.validate_code_error, Config.shortDelay);
                            }
                        }
                    });
        }
    }
}
