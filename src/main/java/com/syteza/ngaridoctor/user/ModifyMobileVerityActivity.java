/*
 * Second screen of the mobile change flow, reached after the password check. The user enters a new
 * number, asks for an SMS code and then submits the number with the code. Asking for a code starts
 * a 60-second countdown on the code button. The countdown is driven by delayed what-0 messages on
 * countdownHandler, and resetCountdown ends it. afterTextChanged watches both fields and keeps the
 * button's enabled state and the clear icons in step with the input. Submitting runs an account
 * check first and then submitMobileChange. On success the session is torn down and the login
 * screen is opened. Every request is bound to the DESTROY event, and onDestroy drops any pending
 * ticks.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks.FailCallback;
import com.android.sys.action.ActionCallbacks.RequestSuccessListener;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.ZpPhoneEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.prefs.PrefsWriter;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.ActivityNavigator;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.PrefKeys;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorAndOrganNameByMobileResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.push.PushRegistrar;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.ChatAccountManager;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;

import org.json.JSONObject;

public class ModifyMobileVerityActivity extends SysFragmentActivity implements TextWatcher {
    /**
     * The text can hold spaces, and every value sent to the server or saved is passed through
     * replaceAll(" ", "") first.
     */
    private ZpPhoneEditText phoneEdit;
    private EditText codeEdit;
    private ImageView clearPhoneIcon;
    private ImageView clearCodeIcon;
    /**
     * Acts as both the request button and the countdown label, so its text, enabled state and
     * colour are changed in several places.
     */
    private TextView getCodeText;


    private TextView callText;//客服电话
    /**
     * 60 with no queued tick marks the idle state. afterTextChanged re-enables the button only
     * then, and resetCountdown always sets it back to 60.
     */
    private int countdown = 60;//初次点击按钮倒计时60秒
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyMobileVerityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_modify_mobile_verity);

        mHintView.getActionBar().setTitle(getResources().getString(R.string.modify_mobile));//标题

        // Registers these ids so their clicks reach onClick below.
        this.setClickableItems(R.id.del_username, R.id.next_step, R.id.get_validate_code,R.id.tv_call,R.id.del_verity_code);


        clearPhoneIcon = (ImageView) findViewById(R.id.del_username);
        clearCodeIcon = (ImageView) findViewById(R.id.del_verity_code);
        getCodeText = (TextView) findViewById(R.id.get_validate_code);
        phoneEdit = (ZpPhoneEditText) findViewById(R.id.username);
        // The same watcher is added to both fields, so afterTextChanged recomputes the button and
        // both icons whichever field changed.
        phoneEdit.addTextChangedListener(this);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {//当输入框失去焦点时提示手机号位数
                if (!hasFocus && !StringUtils.isMobile(phoneEdit.getText().toString())) {
                    ToastUtil.show(getActivity(), R.string.phonenumber_format_error, Config.shortDelay);
                }
            }
        });
        codeEdit = (EditText) findViewById(R.id.validate_code);
        codeEdit.addTextChangedListener(this);
        callText = (TextView) findViewById(R.id.tv_call);
        callText.setText(Html.fromHtml(getString(com.hyphenate.easeui.R.string.feedback_phone) + "<font color='#476df7'>  400 000 0000</font>"));
        // The starting state checks only for emptiness. The isMobile rule is applied later, in
        // afterTextChanged.
        if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
            getCodeText.setEnabled(false);
            getCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
        } else {
            clearPhoneIcon.setVisibility(View.VISIBLE);
            getCodeText.setEnabled(true);
            getCodeText.setTextColor(getColorBase(R.color.textColorBlue));
        }
    }



    @Override
    protected void onDestroy() {
        // Removes queued countdown ticks so the handler does not update views after the activity
        // is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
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
        // An invalid number disables the button and hides the clear icon, whatever the countdown
        // state.
        if (!StringUtils.isMobile(phoneEdit.getText().toString())) {
            getCodeText.setEnabled(false);
            getCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
            clearPhoneIcon.setVisibility(View.GONE);
        } else {//手机格式一致
            // The button is re-enabled only when idle. Both checks are needed: just after a
            // successful request, countdown is still 60 but a tick is queued. Editing the number
            // during that first second must not re-enable the button.
            if (countdown == 60 && !countdownHandler.hasMessages(0)) {//不在倒计时状态
                getCodeText.setEnabled(true);
                getCodeText.setTextColor(getColorBase(R.color.textColorBlue));
            }
            clearPhoneIcon.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(codeEdit.getText().toString())) {//验证码输入框为空
            clearCodeIcon.setVisibility(View.GONE);
        } else {
            clearCodeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            switch (v.getId()) {
                case R.id.del_username:
                    // Clearing the text fires afterTextChanged, which then disables the button and
                    // hides this icon.
                    phoneEdit.setText("");//清空输入手机
                    break;
                case R.id.del_verity_code:
                    codeEdit.setText("");//清空输入验证码
                    break;
                case R.id.get_validate_code://“获取验证码”按钮
                    if (!StringUtils.isMobile(phoneEdit.getText().toString())) {//手机格式错误
                        ToastUtil.show(this, R.string.phonenumber_format_error, Config.shortDelay);
                        return;
                    }
                    // The loading dialog is dismissed in both onNext and onError.
                    LoadingDialog.show(getActivity());//对话框
                    HttpClient.getInstance().create(MainHttpService.class)
                            .sendVcodeForChangeDoctorMobile(phoneEdit.getText().toString().replaceAll(" ", ""))//获取手机号码，去掉空格
                            .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                            .subscribe(new ResponseObserver<String>() {
                                @Override
                                public void onNext(@NonNull String response) {//服务器返回正确
                                    LoadingDialog.dismiss();
                                    // The first tick comes one second later. Because countdown is
                                    // set to 60 here, the label first reads "60s".
                                    countdownHandler.sendEmptyMessageDelayed(0, 1000);//倒计时
                                    countdown = 60;//重置计数器
                                    getCodeText.setEnabled(false);
                                    getCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                                    ToastUtil.show(ModifyMobileVerityActivity.this, R.string.send_success, Config.shortDelay);
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    LoadingDialog.dismiss();
                                    // Ends any countdown state and re-enables the button, provided
                                    // the phone field is not empty, so the user can ask again.
                                    resetCountdown();//恢复按钮点击状态
                                    ExceptionHandle.ResponeThrowable responeThrowable = (ExceptionHandle.ResponeThrowable) e;
                                    ToastUtil.show(ModifyMobileVerityActivity.this, responeThrowable.getMessage(), Config.shortDelay);
                                }
                            });
                    break;
                case R.id.next_step:
                    // The checks run in order: number empty, number format, code empty. The first
                    // one that fails shows its toast and stops the submit.
                    if (StringUtils.isEmpty(phoneEdit.getText().toString())) {//手机输入框空
                        ToastUtil.show(this, R.string.need_register_phone, Config.shortDelay);
                        return;
                    }
                    if (!StringUtils.isMobile(phoneEdit.getText().toString())) {//手机格式不正确
                        ToastUtil.show(this, R.string.mobile_input_error, Config.shortDelay);
                        return;
                    }
                    if (StringUtils.isEmpty(codeEdit.getText().toString())) {//确认输入手机对应的验证码
                        ToastUtil.show(this, R.string.validate_code_empty, Config.shortDelay);
                        return;
                    }

                    //提交数据，调用服务
                    if (!StringUtils.isEmpty(codeEdit.getText().toString())) {//验证码输入框不为空
                        // Sends an empty JSON body. On success the change goes ahead at once. On
                        // error the server's message is shown and the user can cancel or submit
                        // anyway.
                        HttpClient.getInstance().create(MainHttpService.class)
                                .checkOtherAccount(new JSONObject())
                                .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                                .subscribe(new ResponseObserver<String>() {
                                    @Override
                                    public void onNext(@NonNull String response) {
                                        submitMobileChange();
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        new CustomDialog.AlertDialogBuilder(ModifyMobileVerityActivity.this.getActivity())
                                                .setMessage(e.getMessage())
                                                .setNegativeButton(R.string.thinkthink, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        submitMobileChange();
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create().show();
                                    }
                                });
                        return;
                    }
                    ToastUtil.show(this, R.string.validate_code_error, Config.shortDelay);
                    break;
                case R.id.tv_call:
                    showCallDialog();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Posts the new number, spaces removed, together with the code exactly as typed. On success a
     * one-button dialog is shown, and the logout steps run only when its button is tapped. On
     * error the message is shown as a toast and the user stays on this screen.
     */
    private void submitMobileChange() {
        HttpClient.getInstance().create(MainHttpService.class)//调用服务
                .changeMobileForDoctorUser(phoneEdit.getText().toString().replaceAll(" ", ""), codeEdit.getText().toString())//参数：手机号码，验证码（手机，验证码）
                .compose(RxTransformers.bindLifecycle(this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(@NonNull String response) {//修改成功，返回登录界面重新登录
                        new CustomDialog.AlertDialogBuilder(ModifyMobileVerityActivity.this.getActivity())//新建对话框
                                .setMessage(R.string.reset_mobile_success)//内容:重置手机成功
                                .setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener() {//单个按钮
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();//消失弹窗
                                        LoginManager loginManager = LoginManager.getInstance();
                                        // Saves the new number with the password already held, so
                                        // the stored credentials match the changed account.
                                        loginManager.saveCredentials(phoneEdit.getText().toString().replaceAll(" ", ""), loginManager.getPassword());//保存用户信息
                                        PushRegistrar.unregisterPush();
                                        LoginManager.getInstance().resumeSession();
                                        // The null check lets the clear call be skipped when there
                                        // is no session instance.
                                        if (AppSession.getInstance() != null) {
                                            AppSession.getInstance().clear();
                                        }
                                        UserLoginActivity.launch(ModifyMobileVerityActivity.this, null, false);//切换到登录界面
                                        LoginManager.getInstance().navigateToLogin();
                                        ChatAccountManager.loginOut();
                                        PrefsWriter.put(PrefKeys.APP_DATA, PrefKeys.IS_LOGINED, false);
                                        // Runs last, after the login screen has been launched and
                                        // the logged-in flag has been cleared.
                                        ActivityNavigator.finishAll();
                                    }
                                })
                                .create().show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }
                });
    }

    /**
     * Puts the button back in its idle state: countdown 60, the retry label, enabled and blue only
     * if the phone field holds text. Called when the countdown reaches zero and when a code
     * request fails.
     */
    private void resetCountdown() {//重置计数器，恢复计数器状态等
        countdown = 60;//重置计数器
        getCodeText.setText(R.string.get_validate_key_again);//按钮文字：获取验证码
        if (!StringUtils.isEmpty(phoneEdit.getText().toString())) {//手机号不为空
            getCodeText.setEnabled(true);//启用按钮
            getCodeText.setTextColor(getColorBase(R.color.textColorBlue));
        }
        // Removing the queued tick makes hasMessages(0) false, which afterTextChanged treats as
        // idle.
        countdownHandler.removeMessages(0);//清除消息
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * activity, so ticks run on that thread and can touch views.
     */
    private Handler countdownHandler = new Handler() {//计数器
        @Override
        public void handleMessage(Message msg) {// 设置“获取验证码”按钮
            if (msg.what == 0) {
                // Worked example: the label shows the value before it is decremented. 60 shows
                // "60s" and becomes 59, and so on, until 1 shows "1s" and becomes 0. The next
                // tick, one second later, sees 0, calls resetCountdown and queues no further tick.
                if (countdown != 0) {
                    getCodeText.setText(countdown + "s");
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    resetCountdown();
                }
            }
        }
    };

    /**
     * Shows the hotline text with Cancel and Call buttons. Call dials Config.servicePhone and then
     * closes the dialog.
     */
    private void showCallDialog() {// 显示打电话的对话框
        String cancelStr = getString(com.tortalix.common.R.string.cancel);
        String callStr = getString(R.string.call);

        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage("400 000 0000");
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(callStr, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AppUtils.callPhone(ModifyMobileVerityActivity.this, Config.servicePhone);
                dialog.dismiss();
            }
        });
        final CustomDialog dialog = builder.create();
        // The button colours are set in onShow so the buttons exist when getButton looks them up.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(ModifyMobileVerityActivity.this, com.hyphenate.easeui.R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(ModifyMobileVerityActivity.this, R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    private FailCallback sendFailListener = new FailCallback() {//“获取验证码”失败
        @Override
        public void processFail(int tag, String msg) {
            ToastUtil.show(ModifyMobileVerityActivity.this, R.string.send_fail, Config.shortDelay);
            ModifyMobileVerityActivity.this.resetCountdown();
        }
    };

    private RequestSuccessListener sendSuccessListener = new RequestSuccessListener() {//“获取验证码”成功
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    GetDoctorAndOrganNameByMobileResponse getNameResponse = objectMapper
                            .readValue(responseInfo.result, GetDoctorAndOrganNameByMobileResponse.class);
                    String doctorName = getNameResponse.getBody();
                    LogUtils.e(doctorName);
                    if (!StringUtils.isEmpty(doctorName)) {
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);//倒计时
                        countdown = 60;//重置计数器
                        getCodeText.setEnabled(false);
                        getCodeText.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                        ToastUtil.show(ModifyMobileVerityActivity.this, R.string.send_success, Config.shortDelay);
                    }
                    return;
                }
                if (responseInfo.result.indexOf("\"msg\":") != -1) {
                    BaseResponseMsg msg = objectMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    msg.getCode();
                    String dealMsg = msg.getMsg();
                    //判断手机号码不允许注册医生用户的原因
                    if (AppKey.isZlys()) {
                        ToastUtil.show(ModifyMobileVerityActivity.this, ModifyMobileVerityActivity.this.getString(R.string.already_registed2_zlys), Config.shortDelay);
                    } else {
                        ToastUtil.show(ModifyMobileVerityActivity.this, ModifyMobileVerityActivity.this.getString(R.string.already_registed2), Config.shortDelay);
                    }
                    if (dealMsg.equals(ModifyMobileVerityActivity.this.getString(R.string.already_registered))) {
                        resetCountdown();
                        return;
                    }
                }
                ToastUtil.show(ModifyMobileVerityActivity.this, R.string.send_fail, Config.shortDelay);
                resetCountdown();
                return;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
