/*
 * Lets a user pick a new password once a phone number and a verification code have been passed in,
 * and sends it to the server as an md5 hash. start writes the "username" and "verifycode" extras,
 * resloveIntent copies them into fields, and onClick for next_step checks the typed text, builds a
 * ResetPwdRequest and calls changeDoctorPwd through an Rx chain. A reply with code 200 saves
 * LoginManager's mobile with the new hash, finishes ModifyMobileActivity and opens
 * ModifyMobileVerityActivity. Any other code, or an error, shows the reset-failure toast. An eye
 * icon switches the field between hidden and visible password input.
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
import com.syteza.ngaridoctor.ActivityNavigator;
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

public class ResetPassword4MobileActivity extends SysFragmentActivity {
    private String username;
    private String verifyCode;

    private EditText passwordInput;
    private ImageView passwordVisibleView;
    private Button countdownButton;

    /**
     * Seconds shown by the countdown. Each tick shows the value and then lowers it, so from 60 the
     * button reads "(60s)" down to "(1s)", and the tick that finds 0 resets the button.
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
                // The raw response text is searched instead of parsed, so only the exact substring
                // "code":200 with no space counts as success. A body written as "code": 200 falls
                // through to the failure toast.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Credentials are stored under the mobile that LoginManager already holds,
                    // paired with the md5 of the field's current text.
                    LoginManager.getInstance().saveCredentials(LoginManager.getInstance().getMobile(), StringUtils.md5(passwordInput.getText().toString()));
                    ActivityNavigator.finishActivity(ModifyMobileActivity.class);
                    ModifyMobileVerityActivity.start(ResetPassword4MobileActivity.this);
                    return;
                }
                ToastHolder.ToastUtil.show(ResetPassword4MobileActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    public static void start(Context context, String phone, String verifyCode) {
        Intent intent = new Intent(context, ResetPassword4MobileActivity.class);
        intent.putExtra("username", phone);
        intent.putExtra("verifycode", verifyCode);
        // These extra keys must match the ones resloveIntent reads. A key renamed on one side only
        // leaves the field null.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_resetpwd4mobile);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));
        // next_step is the only id registered here, and it is the only id onClick acts on.
        setClickableItems(new int[]{R.id.next_step});
        passwordVisibleView = (ImageView) findViewById(R.id.img_pwd_visible);
        passwordInput = (EditText) this.findViewById(R.id.pwd);
        // Each inserted chunk is compared as a whole with a single space. A typed space is dropped
        // by returning "", but pasting "a b" passes unchanged because that source does not equal "
        // ". Returning null keeps the input as it is.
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
                // The input type is compared by exact equality. A type carrying any extra flag
                // matches neither branch, and the click then only moves the caret.
                if (passwordInput.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    // Visible mode keeps TYPE_CLASS_TEXT. The else-if below compares against
                    // this exact value, so change both together.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibleView.setImageResource(R.drawable.visible);
                } else if (passwordInput.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibleView.setImageResource(R.drawable.not_visible);

                }
                // Puts the caret after the last character, at index 8 for an eight-character
                // password, once the type has switched.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

    }

    @Override
    public void resloveIntent(Intent intent) {
        // getStringExtra returns null for a missing key, and that null then goes into the
        // request's phone or identify field.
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
                // A bad length and an illegal character both lead to the same
                // pwd_format_error_size toast, and no request is sent.
                if (!StringUtils.isPasswordLengthValid(passwordInput.getText().toString())
                        || StringUtils.hasIllegalPasswordChar(passwordInput.getText().toString())) {
                    ToastHolder.ToastUtil.show(ResetPassword4MobileActivity.this,
                                    R.string.pwd_format_error_size, Config.shortDelay);
                } else {
                    ResetPwdRequest resetPwdRequest = new ResetPwdRequest();
                    // uid and urt go as empty strings. Only phone, identify and the two hashes
                    // carry data.
                    resetPwdRequest.uid = "";
                    resetPwdRequest.urt = "";
                    resetPwdRequest.phone = username;
                    resetPwdRequest.identify = verifyCode;
                    // newpwd and repwd are hashed from the same text, so the two always match.
                    resetPwdRequest.newpwd = StringUtils.md5(passwordInput.getText().toString());
                    resetPwdRequest.repwd = StringUtils.md5(passwordInput.getText().toString());
                    // handleResponse and onError each dismiss this dialog.
                    LoadingDialog.show(this);
                    // Binding to ActivityEvent.DESTROY ends the subscription when the activity is
                    // destroyed, so no callback touches the views of a destroyed screen.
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
                                    // Only code 200 counts as success. The hash saved next is
                                    // computed again from the field's current text.
                                    if (wraper.code == 200) {
                                        LoginManager.getInstance().saveCredentials(LoginManager.getInstance().getMobile(), StringUtils.md5(passwordInput.getText().toString()));
                                        ActivityNavigator.finishActivity(ModifyMobileActivity.class);
                                        ModifyMobileVerityActivity.start(ResetPassword4MobileActivity.this);
                                    } else {
                                        ToastHolder.ToastUtil.show(ResetPassword4MobileActivity.this,
                                                        R.string.pwd_reset_fail, Config.shortDelay);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A transport error dismisses the dialog and shows the
                                    // reset-failure message.
                                    LoadingDialog.dismiss();
                                    ToastHolder.ToastUtil.show(ResetPassword4MobileActivity.this,
                                                    R.string.pwd_reset_fail, Config.shortDelay);
                                }
                            });
                }
                break;
            default:
                break;
        }

    }

    /**
     * Restores the button's label and enables it, then drops any pending message 0 so no further
     * tick fires.
     */
    private void resetCountdownButton() {
        countdownButton.setText(R.string.get_validate_key);
        countdownButton.setEnabled(true);
        countdownHandler.removeMessages(0);
    }

    /**
     * Each message 0 is one tick. A nonzero countdown is shown and lowered, and another message is
     * queued 1000 ms later; at 0 the button is reset. The no-argument Handler runs on the looper
     * of the thread that created the activity.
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
