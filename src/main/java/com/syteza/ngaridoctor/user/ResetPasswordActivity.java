/*
 * Resets a forgotten password for the phone number and verification code passed in, then sends the
 * user back to login. start writes the "username" and "verifycode" extras, and resloveIntent
 * copies them into fields that onClick reads. When next_step is pressed with a valid password, a
 * ResetPwdRequest carrying md5 hashes goes to changeDoctorPwd. A reply with code 200 saves the
 * username extra with the new hash and calls navigateToLogin. Any other code, or an error, shows
 * the reset-failure toast.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.ResetPwdRequest;

public class ResetPasswordActivity extends SysFragmentActivity {
    private String username;
    private String verifyCode;

    private EditText passwordInput;
    private ImageView passwordVisibleView;
    private Button countdownButton;

    /**
     * The countdown starts at 60. With one tick per second the button runs from "(60s)" to "(1s)",
     * and the tick that sees 0 resets it.
     */
    private int countdown = 60;

    private ActionCallbacks.FailCallback failCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int code, String msg) {
        }
    };

    private ActionCallbacks.RequestSuccessListener successCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                // Success is decided by finding the literal text "code":200 in the raw body. A
                // reply spaced as "code": 200 is treated as a failure.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Credentials are stored under the phone number received through the intent,
                    // not under LoginManager's stored mobile.
                    LoginManager.getInstance().saveCredentials(username, StringUtils.md5(passwordInput.getText().toString()));
                    LoginManager.getInstance().navigateToLogin();
                    return;
                }
                ToastHolder.ToastUtil.show(ResetPasswordActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
            } catch (Exception e) {
                // An exception here, for instance from a null result, is only printed, and no
                // toast appears.
                e.printStackTrace();
            }

        }

    };

    public static void start(Context context, String phone, String verifyCode) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("username", phone);
        // resloveIntent reads these same two keys, so a key renamed on only one side arrives as
        // null.
        intent.putExtra("verifycode", verifyCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_resetpwd);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));
        setClickableItems(new int[]{R.id.next_step});
        passwordVisibleView = (ImageView) findViewById(R.id.img_pwd_visible);
        passwordInput = (EditText) this.findViewById(R.id.pwd);
        // A chunk is dropped only when it is exactly one space. Pasting "a b" keeps the space,
        // since that source differs from " ". Returning null accepts the input unchanged.
        passwordInput.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    return "";
                return null;
            }
        }});
        passwordVisibleView.setImageResource(R.drawable.not_visible);
        passwordVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact equality means a field whose type has extra flags fits neither branch, and
                // the icon does not change.
                if (passwordInput.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    // TYPE_CLASS_TEXT is kept here, and the else-if relies on that exact value.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibleView.setImageResource(R.drawable.visible);
                } else if (passwordInput.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibleView.setImageResource(R.drawable.not_visible);

                }
                // Moves the caret to the end, for example to index 10 for a ten-character
                // password, after the type switch.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

    }

    @Override
    public void resloveIntent(Intent intent) {
        // A missing extra reads as null and is later sent as the request's phone or identify.
        username = intent.getStringExtra("username");
        verifyCode = intent.getStringExtra("verifycode");
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.next_step:
                // Length and character checks share one toast. On either failure nothing is sent.
                if (!StringUtils.isPasswordLengthValid(passwordInput.getText().toString())
                        || StringUtils.hasIllegalPasswordChar(passwordInput.getText().toString())) {
                    ToastHolder.ToastUtil.show(ResetPasswordActivity.this, R.string.pwd_format_error_size, Config.shortDelay);
                } else {
                    ResetPwdRequest resetPwdRequest = new ResetPwdRequest();
                    // uid and urt are sent empty. phone, identify and the hashes carry the
                    // request's data.
                    resetPwdRequest.uid = "";
                    resetPwdRequest.urt = "";
                    resetPwdRequest.phone = username;
                    resetPwdRequest.identify = verifyCode;
                    // Both fields hold the md5 of the same text, so they cannot differ.
                    resetPwdRequest.newpwd = StringUtils.md5(passwordInput.getText().toString());
                    resetPwdRequest.repwd = StringUtils.md5(passwordInput.getText().toString());
                    // The dialog is closed in handleResponse and in onError.
                    LoadingDialog.show(this);
                    // The DESTROY binding disposes the subscription when the activity is
                    // destroyed, which keeps the callbacks away from dead views.
                    HttpClient.getInstance().create(ConsultRpcApi.class).changeDoctorPwd(resetPwdRequest)
                            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                            .subscribe(new ResponseObserver() {
                                @Override
                                public void onNext(Object value) {
                                    handleResponse((ResponseWraper)value);
                                }

                                public void handleResponse(ResponseWraper o) {
                                    LoadingDialog.dismiss();
                                    ResponseWraper wraper = (ResponseWraper) o;
                                    // Only 200 counts as success. The saved hash is taken again
                                    // from the field as it is now.
                                    if (wraper.code == 200) {
                                        LoginManager.getInstance().saveCredentials(username, StringUtils.md5(passwordInput.getText().toString()));
                                        LoginManager.getInstance().navigateToLogin();
                                    } else {
                                        ToastHolder.ToastUtil.show(ResetPasswordActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors close the dialog and show the reset-failure toast.
                                    LoadingDialog.dismiss();
                                    ToastHolder.ToastUtil.show(ResetPasswordActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts back the label, enables the button and removes queued message 0 so the countdown stops.
     */
    private void resetCountdownButton() {
        countdownButton.setText(R.string.get_validate_key);
        countdownButton.setEnabled(true);
        countdownHandler.removeMessages(0);
    }

    /**
     * Message 0 drives the countdown. A nonzero value is shown, lowered and rescheduled after 1000
     * ms, and 0 calls resetCountdownButton. The Handler is bound to the looper of the thread that
     * built the activity.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countdown != 0) {
                    countdownButton.setText("(" + countdown + "s)");
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);// 发送等待下发一条消息
                } else {
                    resetCountdownButton();
                }
            }
        }

        ;
    };


}
