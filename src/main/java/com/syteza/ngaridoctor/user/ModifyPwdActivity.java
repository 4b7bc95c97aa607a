/*
 * Lets a logged-in doctor set a new password using an SMS code sent to the mobile number stored in
 * the session. onCreate wires the views and reads that number, and two text watchers enable the
 * top-bar confirm button only while both the password and code fields hold text. Tapping the
 * get-code view starts a one-second Handler countdown and runs SendResetPwdCodeAction, whose
 * callbacks store the returned token or give the button back. Tapping the top-bar right text
 * checks the password, sends a ResetPwdRequest through ConsultRpcApi bound to the activity
 * lifecycle, and on code 200 resumes the session and goes to login. The Handler carries both the
 * countdown ticks and a delayed navigation, and onDestroy clears both.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SendResetPwdCodeAction;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.ConsultRpcApi;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.SmsValidateResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import eh.entity.mpi.ResetPwdRequest;

import java.io.IOException;

public class ModifyPwdActivity extends SysFragmentActivity {

    private SysEditText newPwdEdit;
    private SysEditText validateCodeEdit;
    private Button getValidateCodeButton;
    /**
     * Seconds left on the code button. onClick sets it to 60 before the first tick, and each tick
     * shows it and then decrements it, so the label runs 60, 59 … 1 and the button comes back on
     * the tick that finds 0, about 61 seconds after the tap.
     */
    private int countdown = 60;
    private ToggleButton pwdVisibleToggle;
    /**
     * Read once in onCreate from the session's doctor record, then used both for the code request
     * and as the phone in the reset body.
     */
    private String mobile;
    /**
     * Filled from the body of a successful SmsValidateResponse when a code is sent.
     */
    private String validateToken;

    /**
     * Carries no extras, because everything the screen needs comes from AppSession.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The top-bar fragment placed in topbar_fragment gets its title, icons and right text from
        // getInstanceParam below.
        super.onCreate(savedInstanceState, R.layout.activity_modifypwd, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        // Registering the get-code id routes its clicks to onClick.
        setClickableItems(new int[]{R.id.get_validate_code});
        getValidateCodeButton = (Button) findViewById(R.id.get_validate_code);
        newPwdEdit = (SysEditText) findViewById(R.id.newpwd);
        newPwdEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An insertion is dropped, by returning "", only when it is exactly one space.
                // Returning null keeps the input as typed, so a pasted "a b" is not caught here
                // and is left to hasIllegalPasswordChar on submit.
                if (source.equals(" ")) { //不允许输入空格
                    return "";
                }
                return null;
            }
        }});
        validateCodeEdit = (SysEditText) findViewById(R.id.validate_code);
        pwdVisibleToggle = (ToggleButton) findViewById(R.id.pwd_visible);
        pwdVisibleToggle.setBackgroundResource(R.drawable.not_visible);
        pwdVisibleToggle.setChecked(false);
        pwdVisibleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text, and unchecked adds the password variation so
                // characters are masked.
                if (isChecked) {
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // This passes the state the button already has, so CompoundButton does not call
                // the listener again.
                pwdVisibleToggle.setChecked(isChecked);
                pwdVisibleToggle.setBackgroundResource(isChecked ? R.drawable.visible : R.drawable.not_visible);
            }
        });
        newPwdEdit.setDelIconShow(true);
        newPwdEdit.setMaxLengthShow(false);
        // Every link in this getter chain must be non-null, or onCreate throws here.
        mobile = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getMobile();
        // Captured once so both watchers can toggle the confirm button, which getInstanceParam
        // starts out disabled.
        final View topbarRightButton = ((TopbarFragment) mFragmentTopBar).getRightView();
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher tests both fields, so the button follows the current pair whichever
                // field changed. For example, a password "abc" with an empty code leaves it
                // disabled, and typing "1234" into the code enables it.
                if (StringUtils.isEmpty(newPwdEdit.getText().toString())
                        || StringUtils.isEmpty(validateCodeEdit.getText().toString())) {
                    topbarRightButton.setEnabled(false);
                } else {
                    topbarRightButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validateCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the password watcher, so editing either field gives the same
                // result.
                if (StringUtils.isEmpty(newPwdEdit.getText().toString())
                        || StringUtils.isEmpty(validateCodeEdit.getText().toString())) {
                    topbarRightButton.setEnabled(false);
                } else {
                    topbarRightButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Answers the top-bar fragment's parameter request: a title, a back icon, an "ok" right text
     * that starts disabled, and a layout. Any other key gets null.
     */
    @Override
    public Object getInstanceParam(Object key) {
        TopbarFragment.TopbarParam  topbarParam  = null;
        // Compares exact runtime classes, so only a key whose class is exactly TopbarFragment
        // matches, and a subclass instance does not.
        if(key.getClass() == TopbarFragment.class){
            topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            topbarParam.setText(getText(R.string.modify_pwd).toString());
            topbarParam.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            topbarParam.setRightText(getText(com.hyphenate.easeui.R.string.ok).toString());
            topbarParam.setRightTextEnabled(false);
        }

        return topbarParam;
    }

    @Override
    public void handle(View v, Object result) {
        // Clicks without a view are ignored.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == com.tortalix.common.R.id.left) {
            super.finish();
        } else if (id == com.hyphenate.easeui.R.id.righttext) {
            // Length and character checks run before any network call, and a failure only shows a
            // confirm dialog and stops.
            if (!StringUtils.isPasswordLengthValid(newPwdEdit.getText().toString())
                    || StringUtils.hasIllegalPasswordChar(newPwdEdit.getText().toString())) {
                CustomDialog.showConfirm(this, getString(R.string.pwd_format_error_size), null);
                return;
            }
            ResetPwdRequest body = new ResetPwdRequest();
            body.uid = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().loginId;
            body.urt = "";
            body.phone = mobile;
            body.identify = validateCodeEdit.getText().toString();
            // Both password fields carry the same MD5 of the typed text, so they always agree and
            // the plain text is not placed in the body.
            body.newpwd = StringUtils.md5(newPwdEdit.getText().toString());
            body.repwd = StringUtils.md5(newPwdEdit.getText().toString());
            // Shown before the request. handleResult and onError each dismiss it.
            LoadingDialog.show(this);
            // Binding until DESTROY stops the callbacks from reaching a destroyed activity.
            HttpClient.getInstance().create(ConsultRpcApi.class).changeDoctorPwd(body)
                    .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((ResponseWraper) o);
                        }

                        public void handleResult(ResponseWraper wraper) {
                            LoadingDialog.dismiss();

                            // On 200 the session is resumed and the user is sent to login. Any
                            // other code only shows the failure toast.
                            if (wraper.code == 200) {
                                ToastUtil.show(ModifyPwdActivity.this, R.string.reset_pwd_success, Config.shortDelay);
                                LoginManager.getInstance().resumeSession();
                                LoginManager.getInstance().navigateToLogin();
                            } else {
                                ToastUtil.show(ModifyPwdActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Network and parse errors close the loading dialog and show the
                            // failure toast.
                            LoadingDialog.dismiss();
                            ToastUtil.show(ModifyPwdActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
                        }
                    });
            // The fields are cleared right after subscribing, not on the result; the body already
            // holds the values. Clearing fires both watchers, which disables the confirm button
            // again.
            newPwdEdit.setText("");
            validateCodeEdit.setText("");
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    protected void onDestroy() {
        // Drops queued countdown ticks and the delayed what-1 navigation, so the Handler never
        // touches this activity's views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.get_validate_code:
                // The button is disabled and the first tick queued before the request runs, so
                // repeated taps cannot send a second code while the first is pending.
                handler.sendEmptyMessageDelayed(0, 1000);
                countdown = 60;
                getValidateCodeButton.setEnabled(false);
                SendResetPwdCodeAction action = new SendResetPwdCodeAction(this, mobile, "doctor");
                action.setFailCallback(sendCodeFailCallback);
                action.setSuccessListener(sendCodeCallback);
                action.execute();
                break;
        }
    }

    /**
     * Gives the button back at once on a transport failure, stopping the countdown.
     */
    private ActionCallbacks.FailCallback sendCodeFailCallback = new ActionCallbacks.FailCallback() {

        // A transport failure (RpcAction has shown its message) gives the button back at once.
        @Override
        public void processFail(int errorCode, String error) {
            resetGetCodeButton();
        }

    };


    private ActionCallbacks.RequestSuccessListener sendCodeCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // Success is matched as the literal substring "code":200 in the raw reply, so a
                // space after the colon takes the failure path. A parse error shows the failure
                // toast and resets the button.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    ToastUtil.show(ModifyPwdActivity.this, R.string.send_success, Config.shortDelay);
                    SmsValidateResponse response = objectMapper.readValue(responseInfo.result, SmsValidateResponse.class);
                    response.getCode();
                    // The token is kept only on this success path.
                    validateToken = response.getBody();
                } else {
                    // A reply containing "msg": is parsed as BaseResponseMsg, so a malformed one
                    // falls into the catch blocks. Either way the generic send-failure toast and
                    // button reset follow.
                    if (responseInfo.result.indexOf("\"msg\":") != -1) {
                        BaseResponseMsg response = objectMapper.readValue(responseInfo.result,
                                BaseResponseMsg.class);
                        response.getCode();
                        response.getMsg();
                    }
                    ToastUtil.show(ModifyPwdActivity.this, R.string.validate_code_send_fail, Config.shortDelay);
                    resetGetCodeButton();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                ToastUtil.show(ModifyPwdActivity.this, R.string.validate_code_send_fail, Config.shortDelay);
                resetGetCodeButton();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                ToastUtil.show(ModifyPwdActivity.this, R.string.validate_code_send_fail, Config.shortDelay);
                resetGetCodeButton();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show(ModifyPwdActivity.this, R.string.validate_code_send_fail, Config.shortDelay);
                resetGetCodeButton();
            }

        }

    };

    /**
     * Its processFail body is empty.
     */
    private ActionCallbacks.FailCallback resetFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String error) {
        }

    };


    /**
     * Matches the same "code":200 substring as the code callback. On a match it queues what 1 two
     * seconds later, which opens login and finishes every activity.
     */
    private ActionCallbacks.RequestSuccessListener resetCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    ToastUtil.show(ModifyPwdActivity.this, R.string.reset_pwd_success, Config.shortDelay);
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    ToastUtil.show(ModifyPwdActivity.this, R.string.pwd_reset_fail, Config.shortDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Removing what 0 stops the countdown. countdown itself is not reset here, because onClick
     * sets it to 60 before the next run.
     */
    private void resetGetCodeButton() {

        getValidateCodeButton.setText(R.string.get_validate_key_again);
        getValidateCodeButton.setEnabled(true);
        handler.removeMessages(0);
    }

    /**
     * The field initializer runs while the activity is being constructed, so this no-argument
     * Handler uses that thread's Looper. Message what 0 is the countdown tick and what 1 is the
     * delayed move to login.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // At 0 no further tick is queued, so the countdown ends with the button
                    // restored.
                    if (countdown == 0) {
                        // 重置获取验证按钮，重置handle
                        resetGetCodeButton();
                    } else {
                        // The label shows the number before decrementing, for example "60" plus
                        // the resend hint on the first tick.
                        getValidateCodeButton.setText(countdown + getText(R.string.resendhint).toString());
                        countdown--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    // Opens login with null and false, then finishAll clears the back stack.
                    UserLoginActivity.launch(ModifyPwdActivity.this, null, false);
                    ActivityNavigator.finishAll();
                    break;
            }
        }
    };
}
