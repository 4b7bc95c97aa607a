/*
 * Runs the forgot-password screen: the user enters a mobile number, requests an SMS code, then
 * submits the code, which a server call checks before ResetPasswordActivity is opened with the
 * space-stripped number and the code. Requesting a code disables the button, starts a one-second
 * countdown on countdownHandler that rewrites the button text, and launches SmsValidateCodeAction,
 * whose callbacks store the returned token or end the countdown early. Three things together
 * decide whether the code button is enabled: the countdown field, any queued handler message with
 * what 0, and the phone field's text. afterTextChanged, resetCountdown and the handler must keep
 * that shared state consistent, and onDestroy drops any queued messages.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SmsValidateCodeAction;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.SmsValidateResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.io.IOException;

/**
 * Registered with ARouter under this path so other modules can open it by route; start() is the
 * direct Intent alternative.
 */
@Route(path = "/main/forgetpwd")
public class ForgetPwdActivity extends SysFragmentActivity implements TextWatcher {


    /**
     * Phone input whose text may contain spaces: every value sent to the server or passed on is
     * stripped with replaceAll, while the isMobile checks run on the raw text.
     */
    private ZpPhoneEditText phoneEditText;
    private ImageView clearButton;

    private TextView validateCodeButton;
    private EditText validateCodeEdit;

    /**
     * Holds 60 whenever no countdown is running. afterTextChanged treats 60 with no queued tick as
     * "idle", so any reset must restore exactly this value.
     */
    private int countdown = 60;

    /**
     * Set from the body of a successful SMS-send response in sendSuccessCallback.
     */
    private String checkToken;

    /**
     * After a failed send (RpcAction has shown its message) the button comes back at once.
     */
    private ActionCallbacks.FailCallback sendFailCallback = new ActionCallbacks.FailCallback() {
        @Override
        public void processFail(int status, String message) {
            resetCountdown();
        }
    };
    /**
     * Reads the raw SMS-send response by substring tests before parsing it: a body containing
     * "code":200 counts as success, one containing "msg": is shown as a server error, and anything
     * else is a generic failure.
     */
    private ActionCallbacks.RequestSuccessListener sendSuccessCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // The test matches the literal text with no space after the colon, so a body
                // formatted as "code": 200 skips this branch and falls to the msg or generic
                // branch.
                if (response.result.indexOf("\"code\":200") != -1) {
                    ToastUtil.show(ForgetPwdActivity.this, R.string.send_success, Config.shortDelay);

                    SmsValidateResponse smsValidateResponse = mapper.readValue(response.result, SmsValidateResponse.class);

                    smsValidateResponse.getCode();
                    checkToken = smsValidateResponse.getBody();
                } else if (response.result.indexOf("\"msg\":") != -1) {
                    BaseResponseMsg baseResponseMsg = mapper.readValue(response.result, BaseResponseMsg.class);

                    baseResponseMsg.getCode();
                    String errorMsg = baseResponseMsg.getMsg();
                    ToastUtil.show(ForgetPwdActivity.this, errorMsg, Config.shortDelay);

                } else {
                    // Neither marker was found, so the generic failure text is shown and the
                    // button is freed at once.
                    ToastUtil.show(ForgetPwdActivity.this, R.string.validate_code_send_fail1, Config.shortDelay);
                    resetCountdown();
                }

            } catch (JsonParseException e) {
                // Parse failures show the failure toast and free the button.
                e.printStackTrace();
                ToastUtil.show(ForgetPwdActivity.this, R.string.validate_code_send_fail1, Config.shortDelay);
                resetCountdown();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                ToastUtil.show(ForgetPwdActivity.this, R.string.validate_code_send_fail1, Config.shortDelay);
                resetCountdown();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show(ForgetPwdActivity.this, R.string.validate_code_send_fail1, Config.shortDelay);
                resetCountdown();
            }


        }
    };

    /**
     * Each message with what 0 shows the current value with an "s" suffix, decrements it and
     * queues the next tick one second later. Starting from 60 the button reads 60s, 59s and so on
     * down to 1s; the tick after 1s sees 0 and calls resetCountdown, about 61 seconds after the
     * click.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                if (countdown != 0) {
                    validateCodeButton.setText(countdown + "s");
                    countdown--;

                    countdownHandler.sendEmptyMessageDelayed(0, 1000);

                } else {
                    resetCountdown();
                }
            }


        }

    };

    /**
     * Plain Intent launch with no extras; resloveIntent is empty, so the screen needs no input.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, ForgetPwdActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_forgetpwd);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));
        // These are the ids that onClick switches on.
        setClickableItems(new int[]{R.id.del_username, R.id.next_step, R.id.get_validate_code});

        clearButton = (ImageView) findViewById(R.id.del_username);
        validateCodeButton = (TextView) findViewById(R.id.get_validate_code);
        phoneEditText = (ZpPhoneEditText) findViewById(R.id.username);
        // The watcher is attached before the initial check below, so later edits go through
        // afterTextChanged while the starting text is handled once here.
        phoneEditText.addTextChangedListener(this);
        validateCodeEdit = (EditText) findViewById(R.id.validate_code);

        // Matches afterTextChanged for the starting text: a non-empty phone shows the clear icon
        // and enables the code button, and an empty one greys the button out. In the empty case
        // the clear icon keeps its layout visibility.
        if (!StringUtils.isEmpty(phoneEditText.getText().toString())) {
            clearButton.setVisibility(View.VISIBLE);
            validateCodeButton.setEnabled(true);
            validateCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
        } else {
            validateCodeButton.setEnabled(false);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {


        if (v != null) {
            switch (v.getId()) {
                case R.id.del_username:
                    // Clearing the text fires afterTextChanged, which disables the code button and
                    // hides this icon.
                    phoneEditText.setText("");
                    break;
                case R.id.next_step:
                    // Both checks run before any network call; either failure shows a toast and
                    // returns without contacting the server.
                    if (!StringUtils.isMobile(phoneEditText.getText().toString())) {
                        ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
                        return;
                    }

                    if (StringUtils.isEmpty(validateCodeEdit.getText().toString())) {
                        ToastUtil.show(this, R.string.validate_code_empty, Config.shortDelay);
                        return;
                    }

                    // The phone has its spaces removed and the code is sent as typed. The
                    // subscription is bound to the DESTROY event through bindUntilEvent.
                    HttpClient.getInstance().create(MainHttpService.class).checkValidateCodeForDoctorRegister(phoneEditText.getText().toString().replaceAll(" ", ""), validateCodeEdit.getText().toString())
                            .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new ResponseObserver() {
                        @Override
                        public void onNext(Object o) {
                            // The emitted value is cast to Boolean: true opens
                            // ResetPasswordActivity with the stripped phone and the code, and
                            // false shows the invalid-code toast.
                            handleResult((Boolean) o);
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResult(Boolean result) {
                            if (result) {
                                ResetPasswordActivity.start(getActivity(), phoneEditText.getText().toString().replaceAll(" ", ""), validateCodeEdit.getText().toString());
                            } else {
                                ToastUtil.show(getActivity(), R.string.validate_code_error, Config.shortDelay);
                            }

                        }
                    });
                    break;
                case R.id.get_validate_code:

                    if (!StringUtils.isMobile(phoneEditText.getText().toString())) {
                        ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
                        return;
                    }

                    // The first tick is queued before countdown is reset to 60. Both steps run on
                    // the main thread inside this click, so the tick cannot run until both are
                    // done.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);

                    countdown = 60;

                    // The disabled state and the queued tick together stop afterTextChanged from
                    // re-enabling the button while the countdown runs.
                    validateCodeButton.setEnabled(false);
                    validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));

                    // Sent with the space-stripped number; results arrive in sendSuccessCallback
                    // or sendFailCallback.
                    SmsValidateCodeAction sendAction = new SmsValidateCodeAction(this, phoneEditText.getText().toString().replaceAll(" ", ""), "doctor");
                    sendAction.setFailCallback(sendFailCallback);
                    sendAction.setSuccessListener(sendSuccessCallback);
                    sendAction.execute();

                    break;

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // An empty phone always disables the button and hides the clear icon, even during a
        // countdown; the countdown text keeps updating.
        if (StringUtils.isEmpty(phoneEditText.getText().toString())) {
            validateCodeButton.setEnabled(false);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
            clearButton.setVisibility(View.GONE);
        } else {
            // only re-enable the button while no countdown is running
            if (countdown == 60 && !countdownHandler.hasMessages(0)) {
                validateCodeButton.setEnabled(true);
                validateCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
            }

            clearButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns the button to idle: it restores 60 and the label, re-enables the button only if a
     * phone is entered, and removes any queued tick so the handler stops. It is called by the
     * handler at zero, by sendFailCallback, and by the failure paths of sendSuccessCallback.
     */
    private void resetCountdown() {
        countdown = 60;
        validateCodeButton.setText(R.string.get_validate_key);
        if (!StringUtils.isEmpty(phoneEditText.getText().toString())) {
            validateCodeButton.setEnabled(true);
            validateCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
        }
        countdownHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        // Removes every queued tick so the handler cannot touch views after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
}
