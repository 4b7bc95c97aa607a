/*
 * Sets a first password for a phone number that arrives with a verification code, registers the
 * account, then logs in and moves onward. start writes the "username" and "verifycode" extras,
 * which resloveIntent copies into fields. onClick for next_step checks the password and either
 * shows a dialog or calls registerAccount. A Doctor returned by registeredDoctorAccount leads to
 * saving hashed credentials, loginAndNavigate, and an agreement-status call whose success sets
 * UpdateManager.protocolAccepted. loginAndNavigate logs in with the md5 of the password and opens
 * either the intent's data URI or "/main/home"; on failure it opens UserLoginActivity and shows a
 * toast chosen by the error code.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.DialogInterface;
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

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.syteza.ngaridoctor.update.UpdateManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.base.Doctor;

public class SetPasswordActivity extends SysFragmentActivity {
    private String username;
    private String verifyCode;
    /**
     * Holds the account most recently passed to loginAndNavigate.
     */
    private String account;
    private EditText passwordInput;
    private ImageView passwordVisibleView;
    private Button countdownButton;

    /**
     * Counts down from 60, one tick per second, so the button shows "(60s)" through "(1s)" before
     * the reset at 0.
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
                // Success means finding the exact text "code":200 in the raw body. A spaced
                // "code": 200 goes to the failure toast.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    LoginManager.getInstance().saveCredentials(LoginManager.getInstance().getMobile(), StringUtils.md5(passwordInput.getText().toString()));
                    // loginAndNavigate receives the plain text and hashes it once itself, so
                    // passing a hash here would hash it twice.
                    loginAndNavigate(username, passwordInput.getText().toString());
                    return;
                }
                ToastHolder.ToastUtil.show(SetPasswordActivity.this, R.string.pwd_reset_fail,
                                Config.shortDelay);
            } catch (Exception e) {
                // An exception, such as one from a null result, is only printed, and no toast
                // follows.
                e.printStackTrace();
            }

        }

    };

    public static void start(Context context, String phone, String verifyCode) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("username", phone);
        intent.putExtra("verifycode", verifyCode);
        // These keys must stay in step with resloveIntent, or the fields arrive null.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_setpwd);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.pwd_setfirst));
        setClickableItems(new int[]{R.id.next_step});
        passwordVisibleView = (ImageView) findViewById(R.id.img_pwd_visible);
        passwordInput = (EditText) this.findViewById(R.id.pwd);
        // A chunk is removed only when it equals " " exactly. A pasted "a b" keeps its space, and
        // null accepts the input unchanged.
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
                // Switches only between these two exact input types, both in TYPE_CLASS_TEXT.
                if (passwordInput.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibleView.setImageResource(R.drawable.visible);
                } else if (passwordInput.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordVisibleView.setImageResource(R.drawable.not_visible);

                }
                // Moves the caret to the end after the type change, to index 6 for a six-character
                // password.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

    }

    @Override
    public void resloveIntent(Intent intent) {
        // getStringExtra gives null for an absent key, and that null would reach
        // registeredDoctorAccount.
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
                // A failed check opens a dialog whose only button dismisses it. The rule is stated
                // in the message text, while the check itself is done by StringUtils.
                if (!StringUtils.isPasswordLengthValid(passwordInput.getText().toString())
                        || StringUtils.hasIllegalPasswordChar(passwordInput.getText().toString())) {
                    final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());

                    builder.setMessage("请输入正确密码\n密码为6-16位，支持英文和数字");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create().show();
                } else {
                    registerAccount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registration sends the password as typed, not through md5. Only the saved
     * credentials and the login use the encrypted form.
     */
    private void registerAccount() {
        // onError and handleDoctor each dismiss this dialog.
        LoadingDialog.show(this);
        // Bound to ActivityEvent.DESTROY, so the registration subscription is disposed when the
        // activity is destroyed.
        HttpClient.getInstance().create(MainHttpService.class).registeredDoctorAccount(username, passwordInput.getText().toString(), verifyCode)
                .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver() {

                       @Override
                       public void onNext(Object o) {
                           // The value is cast to Doctor, whose loginId and urt feed the agreement
                           // call.
                           handleDoctor((Doctor) o);
                       }

                       @Override
                       public void onError(Throwable e) {
                           LoadingDialog.dismiss();
                           // The toast shows the Throwable's own message text.
                           ToastHolder.ToastUtil.show(getActivity(), e.getMessage(), Config.shortDelay);
                       }

                       @Override
                       public void onComplete() {

                       }

                       public void handleDoctor(Doctor o) {
                           // urt is turned into text by concatenation, so 3 becomes "3", and is
                           // sent with loginId and the client info.
                           Doctor doctor = o;
                           LoadingDialog.dismiss();
                           LoginManager.getInstance().saveCredentials(LoginManager.getInstance().getMobile(), StringUtils.md5(passwordInput.getText().toString()));
                                    // Login starts before the agreement call is made, and the two
                                    // run independently. The agreement chain uses applySchedulers
                                    // without the DESTROY binding, so it is not cut when the
                                    // screen finishes after login.
                                    loginAndNavigate(username, passwordInput.getText().toString());
                           // The local agreement flag is set only once the agreement call below
                           // succeeds.

                           HttpClient.getInstance().create(LoginService.class).updateAgreeStatus(doctor.loginId, doctor.getUrt() + "", AppUtils.getClientInfo(SetPasswordActivity.this))
                                   .compose(RxTransformers.applySchedulers())
                                   .subscribe(new ResponseObserver() {
                                          @Override
                                          public void onNext(Object value) {
                                              UpdateManager.protocolAccepted = true;
                                              handleResult((String)value);
                                          }

                                          // A failed agreement call leaves protocolAccepted
                                          // unchanged and shows nothing.
                                          @Override
                                          public void onError(Throwable e) {

                                          }

                                          public void handleResult(String o) {

                                          }
                                      }
                                   );
                       }
                   }
                )

        ;
    }

    /**
     * Takes the plain password and applies md5 once before loginWithPassword.
     */
    public void loginAndNavigate(String account, String pwd) {
        this.account = account;
        LoginManager.getInstance().loginWithPassword(account, StringUtils.md5(pwd), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(UserInfoResponse userInfoResponse) {
                // A data URI on this activity's intent takes precedence over the home route, so a
                // caller can direct the user to any route ARouter resolves.
                if (getIntent().getData() != null) {
                    ARouter.getInstance().build(getIntent().getData()).navigation(getActivity(), new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            // finish runs only from onArrival, so if the route is never reached
                            // the screen stays open.
                            finish();
                        }
                    });
                } else {
                    ARouter.getInstance().build("/main/home").navigation(getActivity(), new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });

                }
            }

            @Override
            public void onError(int code, String msg) {
                // The screen finishes and the login screen opens before the code is examined, so
                // every failure ends on UserLoginActivity whatever the code.
                SetPasswordActivity.this.finish();
                UserLoginActivity.launch(SetPasswordActivity.this, null, false);
                // A code without a case, including any positive value, shows no toast.
                switch (code) {
                    case -1: // 用户名不存在
                        ToastHolder.ToastUtil.show(R.string.phonenumber_not_exist, Config.shortDelay);
                        break;
                    case -2:
                        ToastHolder.ToastUtil.show(R.string.pwd_format_error, Config.shortDelay);
                        passwordInput.setText("");
                        passwordInput.requestFocus();
                        break;
                    case -4:
                        ToastHolder.ToastUtil.show("网络异常，请查看网络设置", Config.shortDelay);
                        passwordInput.requestFocus();
                        break;
                    case -3:
                        // -3 is the only case that uses mediumDelay rather than shortDelay.
                        ToastHolder.ToastUtil.show(R.string.log_off, Config.mediumDelay);
                        break;
                    case -5:
                        ToastHolder.ToastUtil.show(getString(R.string.general_error), Config.shortDelay);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Restores the label, enables the button and drops any queued message 0 so no further tick
     * fires.
     */
    private void resetCountdownButton() {
        countdownButton.setText(R.string.get_validate_key);
        countdownButton.setEnabled(true);
        countdownHandler.removeMessages(0);
    }

    /**
     * Message 0 is one tick. A nonzero countdown is shown, lowered and requeued after 1000 ms, and
     * at 0 the button is reset.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countdown != 0) {
                    countdownButton.setText("(" + countdown + "s)");
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    resetCountdownButton();
                }
            }
        }

        ;
    };
}
