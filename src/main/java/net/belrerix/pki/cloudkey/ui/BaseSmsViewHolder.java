/*
 * Backs a screen that takes both an SMS verification code and a PIN. The constructor binds the
 * widgets, the eye-icon masking toggle and a thread agent, and hides user selection when the
 * customer config disallows it. Callers check each field with verifySmsInput and verifyPwdInput,
 * route one click listener through setOnClickListener, and map failures to text with
 * showErrorMessage(em, cert) or mHandler. After a code is sent, disableSendBtnUntilTimeOut locks
 * the send button behind a once-per-second countdown, driven by a Timer that posts each tick to
 * the UI thread. A preset password fills and locks the password field, and activePwdInput then
 * leaves it locked.
 */
package net.belrerix.pki.cloudkey.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * 短信验证码和PIN码的双全输入界面对应的视图层基类。
 * <p>父类：{@link CertUserHelper}
 */
public abstract class BaseSmsViewHolder extends CertUserHelper {

    /**
     * 对应该Activity所在的根{@link View}对象。
     */
    protected View rootView;

    /**
     * 对应界面中的“确定”{@link Button}
     */
    public Button mBtnOk;
    /**
     * 对应界面中的“发送短信”按钮。
     */
    public TextView mBtnSend;

    /**
     * 对应界面中的密码显示控制的“眼睛”图标。
     */
    protected ImageView showPwdIcon;

    /**
     * 对应界面中的提示文本。
     */
    protected TextView contentText;

    /**
     * 对应当前证书关联的用户；
     */
    protected TextView accountText;

    /**
     * 对应界面中的“选择用户”{@link TextView}
     */
    public TextView mTxtBtnSelectUser;
    /**
     * 对应界面中的密码{@link EditText}
     */
    public EditText mEditPwd;

    /**
     * 对应界面中的短信验证码{@link EditText}
     */
    public EditText mEditSms;

    /**
     * 该{@link View}是否显示密码
     *
     * @see #showPwdIcon
     */
    boolean pwdVisible = false;

    /**
     * Created per holder in the constructor; onBackPress calls its onFinished.
     */
    UiThreadAgent threadAgent;

    public Activity mActivity;

    /**
     * 发送短信验证码的倒计时定时器。
     *
     * @see #disableSendBtnUntilTimeOut(int)
     */
    private Timer countdownTimer;


    /**
     * Unlike the select-user button, the eye icon is used without a null check, so the layout must
     * contain img_pwd_show.
     */
    public BaseSmsViewHolder(AppCompatActivity activity, @NonNull View rootView) throws Exception {
        super.bindView(rootView, activity);

        this.mActivity = activity;
        this.rootView = rootView;
        this.mBtnOk = (Button) this.rootView.findViewById(R.id.btn_ok);
        this.mBtnSend = (TextView) this.rootView.findViewById(R.id.btn_sms_send);
        this.accountText = (TextView) this.rootView.findViewById(R.id.txt_account);
        this.contentText = (TextView) this.rootView.findViewById(R.id.txt_content);
        this.showPwdIcon = (ImageView) this.rootView.findViewById(R.id.img_pwd_show);
        this.mEditPwd = (EditText) this.rootView.findViewById(R.id.edit_pwd_input);
        this.mEditSms = (EditText) this.rootView.findViewById(R.id.edit_msgcode_input);
        this.mTxtBtnSelectUser = (TextView) this.rootView.findViewById(R.id.btn_sel_user);
        // Masked text switches to plain text with btn_display, and plain text goes back to masked
        // with btn_hide; the flag is flipped last so it records the new state.
        this.showPwdIcon.setOnClickListener(v -> {
            if (!BaseSmsViewHolder.this.pwdVisible) {
                BaseSmsViewHolder.this.showPwdIcon.setImageResource(R.drawable.btn_display);
                BaseSmsViewHolder.this.mEditPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                BaseSmsViewHolder.this.showPwdIcon.setImageResource(R.drawable.btn_hide);
                BaseSmsViewHolder.this.mEditPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // password visible status reverse
            BaseSmsViewHolder.this.pwdVisible = !BaseSmsViewHolder.this.pwdVisible;
        });
        this.threadAgent = new UiThreadAgent();

        // CloudKey环境中，根据配置，隐藏多用户切换的按钮
        if (!BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser() && this.mTxtBtnSelectUser != null) {
            this.mTxtBtnSelectUser.setVisibility(View.GONE);
        }
    }

    /**
     * 通用Handler，主要用于处理异步请求的回调。
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Only -2 and -1 can put text on screen. -2 shows localMsg or "ERROR". -1 shows the server
        // text, or "ERROR" when there is no ErrorMessage or no server text. Other codes show
        // nothing.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            ErrorMessage em;
            String errMsg = "ERROR";
            switch (msg.what) {
                case -8:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            return;
                    }
                    break;
                case -6:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            return;
                    }
                    break;
                case -4:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            return;
                    }
                    break;
                case -2:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            errMsg = em.localMsg;
                    }
                    showErrorMessage(errMsg);
                    break;
                case -1:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    // For example, what=-1 with server code -3 returns here without showing
                    // anything, whatever the server text says.
                    if (em != null && em.serverMsg != null) {
                        // 用户PIN码错误时不在此提示
                        if (em.serverMsg.equals("用户PIN码错误") || (em.getServerCode() != null && em.getServerCode().intValue() == -3))
                            return;
                        errMsg = em.serverMsg;
                    }
                    showErrorMessage(errMsg);
                    break;
                case -10:
                    msg.getData().getSerializable(
                            "param1");
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * 返回时通知线程代理。
     */
    protected void onBackPress() {
        if (threadAgent != null) {
            threadAgent.onFinished();
        }

    }

    /**
     * Empty text shows a prompt and returns false; any non-empty text passes, with no length or
     * digit check.
     */
    public final boolean verifySmsInput() {
        String smsCode = this.getSms();
        if (smsCode != null && !smsCode.isEmpty()) {
            return true;
        } else {
            this.mEditSms.forceLayout();
            this.showErrorMessage("请输入短信验证码。");
        }
        return false;
    }

    /**
     * The same rule applies to the password field, with its own prompt.
     */
    public final boolean verifyPwdInput() {
        String pwd = this.getPwd();
        if (pwd != null && !pwd.isEmpty()) {
            return true;
        } else {
            this.mEditPwd.forceLayout();
            this.showErrorMessage("请输入用户密码。");
        }
        return false;
    }

    public final String getSms() {
        return this.mEditSms.getText().toString();
    }

    public final String getPwd() {
        return this.mEditPwd.getText().toString();
    }

    public final void showContentText(String v) {
        this.contentText.setText(v);
        this.contentText.setTextColor(this.mActivity.getResources().getColor(R.color.light_gay));
    }


    /**
     * Checks run in order. A null em shows "内部错误". A null server code shows localMsg if present.
     * Code -3 or server text "用户PIN码错误" goes to showPwdError(cert). Otherwise em.serverMsg is
     * shown unchanged; for example, server code 5 with text "x" shows "x".
     */
    public final void showErrorMessage(ErrorMessage em, Certificate cert) {
        String errMsg;
        if (em == null) {
            errMsg = "内部错误";
            showErrorMessage(errMsg);
            return;
        }
        Integer serverCode = em.getServerCode();

        if (serverCode == null) {
            if (em.localMsg != null)
                showErrorMessage(em.localMsg);
            return;
        }

        if (serverCode == -3 || (em.serverMsg != null && em.serverMsg.equals("用户PIN码错误"))) {
            showPwdError(cert);
            return;
        }

        errMsg = em.serverMsg;

        showErrorMessage(errMsg);
    }

    public final void activePwdInput() {
        // A preset password keeps the field disabled.
        if (presetPwd != null) {
            return;
        }
        this.mEditPwd.setEnabled(true);
    }

    /**
     * Set only by setPresetPwd, and only from a non-empty value.
     */
    private String presetPwd;

    /**
     * Null or empty input is ignored. Otherwise the field is filled and disabled and the
     * superclass turns off the mask and its toggle, while user selection stays visible.
     */
    protected final void setPresetPwd(String presetPwd) {
        if (TextUtils.isEmpty(presetPwd)) {
            return;
        }
        this.presetPwd = presetPwd;
        this.mEditPwd.setEnabled(false);
        this.mEditPwd.setText(this.presetPwd);
        super.showPwdMask(false);
        super.showPWDBufToggleBtn(false);
    }

    public final void frozenPwdInput() {
        this.mEditPwd.setEnabled(false);
    }

    public static void showRequestShutDownMsg() {
        // Only writes a debug log line.
        Log.d("belrerix_debug", "showRequestShutDownMsg");
    }

    /**
     * One listener serves OK, send and, when the layout has it, select-user, so it must tell them
     * apart by the clicked View.
     */
    public final void setOnClickListener(View.OnClickListener clickListener) {
        this.mBtnOk.setOnClickListener(clickListener);
        this.mBtnSend.setOnClickListener(clickListener);
        if (mTxtBtnSelectUser != null) {
            this.mTxtBtnSelectUser.setOnClickListener(clickListener);
        }
    }

    /**
     * 在发送短信后，向用户明确SMS间隔时间，并且，触发一个倒计时，动态的呈现这个等待的过程
     *
     * @param sec 等待多少秒
     */
    public final void disableSendBtnUntilTimeOut(final int sec) {
        // Cancelling here stops an earlier countdown from scheduling new ticks.
        if (countdownTimer != null) countdownTimer.cancel();
        // The tick captures this local Timer, so it cancels its own countdown even after a later
        // call has replaced countdownTimer.
        final Timer timer = new Timer();
        countdownTimer = timer;
        countdownTimer.schedule(new TimerTask() {
            int remaining = sec;

            @Override
            public void run() {

                // Each tick's button updates and the remaining counter run on the UI thread, since
                // Android views may only be touched there.
                BaseSmsViewHolder.this.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseSmsViewHolder.this.mBtnSend.setEnabled(false);
                        BaseSmsViewHolder.this.mBtnSend.setText("(" + remaining-- + "秒)");
                        if (remaining < 0) {
                            BaseSmsViewHolder.this.mBtnSend.setText("发送短信");
                            BaseSmsViewHolder.this.mBtnSend.setEnabled(true);
                            // Cancelling this countdown's Timer stops further ticks and ends
                            // its thread.
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

}
