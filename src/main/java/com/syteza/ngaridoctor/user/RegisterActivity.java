/*
 * Runs the first registration step: the user enters a phone number, gets an SMS code, and has the
 * code checked before moving to SetPasswordActivity. The activity watches the phone field itself
 * and uses its text, plus whether a countdown is running, to enable the get-code text and show the
 * clear icon. A get-code tap runs SendRegisterCodeAction with sendAllowed guarding against
 * overlapping sends. Only a successful reply starts the one-second Handler countdown, and a
 * failure resets the button. The next-step tap validates the inputs and asks MainHttpService to
 * check the code, and only a true result continues the flow.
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

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.action.ActionCallbacks;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SendRegisterCodeAction;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorAndOrganNameByMobileResponse;
import com.syteza.ngaridoctor.http.response_legency.SmsValidateResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.io.IOException;

/**
 * Serves as the TextWatcher for the phone field.
 */
public class RegisterActivity extends SysFragmentActivity implements TextWatcher {
    private ImageView clearIcon;
    private ZpPhoneEditText phoneEdit;
    private EditText validateCodeEdit;
    private TextView getValidateCodeText;
    /**
     * A value of 60 with no queued tick means no countdown is running, and afterTextChanged relies
     * on that to decide whether the code button may be re-enabled.
     */
    private int countdown = 60;
    /**
     * Set to false when a code request starts and back to true in either callback, so taps during
     * an in-flight request are ignored. After that the countdown's disabled button takes over the
     * guard.
     */
    private boolean sendAllowed = true;

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentViewWithHintActionBar(R.layout.activity_register);
        mHintView.getActionBar().setTitle((getStringBase(com.hyphenate.easeui.R.string.register)));
        // Ids whose taps are delivered to onClick.
        setClickableItems(new int[]{R.id.del_username, R.id.next_step, R.id.get_validate_code, R.id.hint1, R.id.hint2});
        clearIcon = (ImageView) findViewById(R.id.del_username);
        getValidateCodeText = (TextView) findViewById(R.id.get_validate_code);
        phoneEdit = (ZpPhoneEditText) findViewById(R.id.username);
        phoneEdit.addTextChangedListener(this);
        validateCodeEdit = (EditText) findViewById(R.id.validate_code);

        ((TextView) this.findViewById(R.id.hint2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which service agreement page opens depends on AppKey.isZlys.
                if (AppKey.isZlys()) {
                    WebViewActivity.start(RegisterActivity.this, "http://web.example/ehealth-web/service-agreement-partner-doctor.html", getString(R.string.xieyititle_zlys));
                } else {
                    WebViewActivity.start(RegisterActivity.this, "http://slides.example/doc/service_agreement/", getString(R.string.xieyititle));
                }
            }
        });

        ((TextView) this.findViewById(R.id.hint3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the privacy page opens, this stores false under "yinsitag" in the
                // "SettingsActivity" preferences.
                PrefsWriter.put("SettingsActivity", "yinsitag", false);
                if (AppKey.isZlys()) {
                    WebViewActivity.start(RegisterActivity.this, "http://web.example/ehealth-web/privacy-partner-doctor.html", "合作医生隐私协议");
                } else {
                    WebViewActivity.start(RegisterActivity.this, "http://web.example/ehealth-web/privacy.html", "示例医生隐私协议");
                }
            }
        });
        // Sets the starting state from any text already in the phone field. The clear icon is only
        // made visible here, and afterTextChanged hides it once the field is empty.
        if (!StringUtils.isEmpty(phoneEdit.getText().toString())) {
            clearIcon.setVisibility(View.VISIBLE);
            getValidateCodeText.setEnabled(true);
            getValidateCodeText.setTextColor(getColorBase(R.color.textColorBlue));
        } else {
            getValidateCodeText.setEnabled(false);
            getValidateCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.next_step:
                String mobile = phoneEdit.getText().toString();
                // Spaces are stripped before every check, so "123 4567 8901" is validated as
                // "12345678901".
                mobile = mobile.replaceAll(" ", "");
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtil.show(this, R.string.need_register_phone, Config.shortDelay);
                    return;
                }
                if (!StringUtils.isMobile(mobile)) {
                    ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
                    return;
                }
                if (StringUtils.isEmpty(validateCodeEdit.getText().toString())) {
                    ToastUtil.show(this, R.string.validate_code_empty, Config.shortDelay);
                    return;
                }

                // The server decides whether the code is correct. Binding until DESTROY drops the
                // answer if the screen is already gone.
                HttpClient.getInstance().create(MainHttpService.class)
                        .checkValidateCodeForDoctorRegister(mobile, validateCodeEdit.getText().toString())
                        .compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                        .subscribe(new ResponseObserver() {
                            @Override
                            public void onNext(Object o) {
                                handleResult((Boolean) o);
                            }

                            public void handleResult(Boolean result) {
                                // True continues to SetPasswordActivity. False only shows the
                                // code-error toast and keeps the user here.
                                if (result) {
                                    // The phone is read from the field again at answer time, so
                                    // this value, not the one checked, is what gets passed on if
                                    // it was edited meanwhile.
                                    SetPasswordActivity.start(getActivity(), phoneEdit.getText().toString().replaceAll(" ", ""),
                                            validateCodeEdit.getText().toString());
                                } else {
                                    ToastUtil.show(getActivity(), R.string.validate_code_error, Config.shortDelay);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case R.id.get_validate_code:
                if (!sendAllowed) {
                    return;
                }
                // Like next_step, the format check here runs on the text with its spaces removed.
                if (!StringUtils.isMobile(phoneEdit.getText().toString().replaceAll(" ", ""))) {
                    ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
                    return;
                }
                mobile = phoneEdit.getText().toString();
                mobile = mobile.replaceAll(" ", "");
                SendRegisterCodeAction sendCodeTask = new SendRegisterCodeAction(this, mobile);
                sendCodeTask.setFailCallback(sendCodeFailCallback);
                sendCodeTask.setSuccessListener(sendCodeCallback);
                // Cleared just before execute. Only the two callbacks set it back.
                sendAllowed = false;
                sendCodeTask.execute();
                break;
            case R.id.del_username:
                phoneEdit.setText("");
                break;
        }
    }

    /**
     * Re-allows sending, shows the failure toast and restores the button.
     */
    private ActionCallbacks.FailCallback sendCodeFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String error) {
            sendAllowed = true;
            ToastUtil.show(RegisterActivity.this, R.string.send_fail, Config.shortDelay);
            resetGetCodeButton();
        }

    };

    private ActionCallbacks.RequestSuccessListener sendCodeCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Reset first so every later path, including the parse-failure catches, leaves sending
            // allowed.
            sendAllowed = true;
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Parsing comes before the countdown starts. If it fails, the catch only logs,
                    // so no countdown runs and the still-enabled button lets the user try again.
                    GetDoctorAndOrganNameByMobileResponse response = objectMapper.readValue(responseInfo.result, GetDoctorAndOrganNameByMobileResponse.class);
                    LogUtils.e(response.getBody());
                    // Unlike the password-reset screen, the countdown and disabling start only
                    // after a success reply.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    countdown = 60;
                    getValidateCodeText.setEnabled(false);
                    getValidateCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                    ToastUtil.show(RegisterActivity.this, R.string.send_success, Config.shortDelay);
                } else {
                    // The server's msg is shown as a toast. When it equals the already_registered
                    // string, login opens with the phone text as typed, spaces included, and the
                    // method returns before the generic failure toast and reset.
                    if (responseInfo.result.indexOf("\"msg\":") != -1) {
                        BaseResponseMsg response = objectMapper.readValue(responseInfo.result,
                                BaseResponseMsg.class);
                        response.getCode();
                        String msg = response.getMsg();
                        ToastUtil.show(RegisterActivity.this, msg, Config.shortDelay);
                        if (msg.equals(getString(R.string.already_registered))) {
                            UserLoginActivity.launch(RegisterActivity.this, phoneEdit.getText().toString(), false);
                            return;
                        }
                    }
                    ToastUtil.show(RegisterActivity.this, R.string.send_fail, Config.shortDelay);
                    resetGetCodeButton();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Putting countdown back to 60 and removing the queued tick together mark the countdown as
     * over. That is the pair afterTextChanged checks before re-enabling. The button is enabled
     * here only when the phone field has text.
     */
    private void resetGetCodeButton() {
        countdown = 60;
        getValidateCodeText.setText(R.string.get_validate_key);
        if (!StringUtils.isEmpty(phoneEdit.getText().toString())) {
            getValidateCodeText.setEnabled(true);
            getValidateCodeText.setTextColor(getColorBase(R.color.textColorBlue));
        }
        handler.removeMessages(0);
    }

    private String validateToken;
    private ActionCallbacks.FailCallback checkFailCallback = new ActionCallbacks.FailCallback() {

        @Override
        public void processFail(int errorCode, String error) {
        }

    };


    /**
     * Treats any reply containing "body": as success and stores its body in validateToken.
     * Otherwise it shows the send-failure toast and resets the button.
     */
    private ActionCallbacks.RequestSuccessListener checkCallback = new ActionCallbacks.RequestSuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    ToastUtil.show(RegisterActivity.this, R.string.send_success, Config.shortDelay);
                    SmsValidateResponse response = objectMapper.readValue(responseInfo.result, SmsValidateResponse.class);
                    response.getCode();
                    validateToken = response.getBody();
                } else {
                    if (responseInfo.result.indexOf("\"msg\":") != -1) {
                        BaseResponseMsg response = objectMapper.readValue(responseInfo.result,
                                BaseResponseMsg.class);
                        response.getCode();
                        response.getMsg();
                    }
                    ToastUtil.show(RegisterActivity.this, R.string.send_fail, Config.shortDelay);
                    resetGetCodeButton();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Only what 0 is handled. It is the one-second countdown tick, shown as the number followed by
     * "s".
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The first tick after a successful send shows "60s" and leaves 59. At 0 the
                    // button is reset instead of queuing another tick.
                    if (countdown == 0) {
                        // 重置获取验证按钮，重置handle
                        resetGetCodeButton();
                    } else {
                        getValidateCodeText.setText(countdown + "s");
                        countdown--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Queued ticks are dropped so none runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field always disables the get-code text and hides the clear icon, even
        // mid-countdown.
        if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            getValidateCodeText.setEnabled(false);
            getValidateCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
            clearIcon.setVisibility(View.GONE);
        } else {
            // Both checks are needed. Right after a successful send, countdown is still 60 for the
            // first second, but a tick is already queued, so typing then does not re-enable the
            // button.
            if (countdown == 60 && !handler.hasMessages(0)) {
                getValidateCodeText.setEnabled(true);
                getValidateCodeText.setTextColor(getColorBase(R.color.textColorBlue));
            }
            clearIcon.setVisibility(View.VISIBLE);

        }
    }

}
