/*
 * Backs a PIN entry screen. The constructor binds buttons, texts and the password field from the
 * root view, wires the eye icon to toggle masking, and hides user selection when the customer
 * config disallows it. Callers validate and read the password with verifyInput and getPwd, enable
 * or freeze the field, and turn an ErrorMessage into on-screen text, either through
 * showErrorMessage(em, cert) or by sending negative-coded messages to mHandler. A preset password
 * fills and locks the field, and activePwdInput then leaves it locked.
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

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.ui.shareddevice.CKHeaderViewHolder;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * PIN码输入视图层基类。
 *
 * @see BaseSmsViewHolder
 * @see CertUserHelper
 * @see CKHeaderViewHolder
 */
public abstract class BasePinInputViewHolder extends CertUserHelper {

    /**
     * Non-null only after setPresetPwd received a non-empty value; it marks the field as preset.
     */
    public String customPWD;
    /**
     * 对应该Activity所在的根{@link View}对象。
     */
    protected View rootView;

    /**
     * 对应界面中的“确定”{@link Button}
     */
    public Button mBtnOk;

    /**
     * 对应界面中的提示文本。
     */
    protected TextView contentText;
    /**
     * 对应显示当前证书关联的哪个用户。
     */
    protected TextView accountText;
    /**
     * 密码框编辑区域。
     */
    protected View pwdGroup;
    /**
     * 对应界面中的密码显示控制的“眼睛”图标。
     */
    protected ImageView showPwdIcon;

    /**
     * 对应界面中的“选择用户”{@link TextView}
     */
    public TextView mTxtBtnSelectUser;

    /**
     * 对应界面中的密码{@link EditText}
     */
    public EditText mEditPwd;

    /**
     * 该{@link View}是否显示密码
     *
     * @see #showPwdIcon
     */
    protected boolean pwdVisible = false;

    public Activity mActivity;

    /**
     * Created per holder in the constructor; onBackPress calls its onFinished before exiting.
     */
    protected UiThreadAgent threadAgent;

    protected CKHeaderViewHolder headerHolder;

    /**
     * 通用Handler，主要用于处理异步请求的回调。
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // Codes -8, -6, -4, -2 and -10 all read an ErrorMessage from the "param1" bundle entry and
        // show its localMsg, falling back to "ERROR" when the entry or its localMsg is null; -1
        // and any other code show nothing. For example, what=-4 with a null localMsg displays
        // "ERROR".
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            ErrorMessage em = null;
            String errMsg = "ERROR";
            switch (msg.what) {
                case -8:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            errMsg = em.localMsg;
                    }
                    showErrorMessage(errMsg);
                    break;
                case -6:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            errMsg = em.localMsg;
                    }
                    showErrorMessage(errMsg);
                    break;
                case -4:
                    em = (ErrorMessage) msg.getData().getSerializable(
                            "param1");
                    if (em != null) {
                        if (em.localMsg != null)
                            errMsg = em.localMsg;
                    }
                    showErrorMessage(errMsg);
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
                case -10:
                    em = (ErrorMessage) msg.getData().getSerializable("param1");
                    errMsg = "ERROR";
                    if(em != null) {
                        if(em.localMsg != null)
                            errMsg = em.localMsg;
                    }
                    showErrorMessage(errMsg);
                    break;
                case -1:
                    break;
            }
        }
    };

    /**
     * One listener serves both the OK and select-user buttons, so it has to tell them apart by the
     * clicked View.
     */
    protected final void setButtonsOnClickListener(View.OnClickListener clickListener) {
        mBtnOk.setOnClickListener(clickListener);
        mTxtBtnSelectUser.setOnClickListener(clickListener);
    }

    /**
     * A null or empty value is ignored and the field stays editable. Otherwise the field is filled
     * and disabled, user selection is hidden, and the superclass turns off the mask and its
     * toggle.
     */
    protected final void setPresetPwd(String presetPwd) {
        if (TextUtils.isEmpty(presetPwd)) {
            return;
        }
        customPWD = presetPwd;
        mEditPwd.setEnabled(false);
        mEditPwd.setText(customPWD);
        mTxtBtnSelectUser.setVisibility(View.GONE);
        super.showPwdMask(false);
        super.showPWDBufToggleBtn(false);
    }

    protected final void setHeaderHolder(CKHeaderViewHolder headerHolder) {
        this.headerHolder = headerHolder;
    }

    /**
     * bindView runs first with the same root view and activity; each widget is then looked up by
     * id, and a missing id leaves its field null.
     */
    protected BasePinInputViewHolder(AppCompatActivity activity, @NonNull View rootView) throws Exception {
        super.bindView(rootView, activity);
        this.rootView = rootView;
        this.mBtnOk = (Button) this.rootView.findViewById(R.id.btn_ok);
        this.contentText = (TextView) this.rootView.findViewById(R.id.txt_content);
        this.accountText = (TextView) this.rootView.findViewById(R.id.txt_account);
        this.pwdGroup = this.rootView.findViewById(R.id.pwd_group);
        this.showPwdIcon = (ImageView) this.rootView.findViewById(R.id.img_pwd_show);
        this.mTxtBtnSelectUser = (TextView) this.rootView.findViewById(R.id.btn_sel_user);
        this.mEditPwd = (EditText) this.rootView.findViewById(R.id.edit_pwd_input);

        this.mActivity = activity;

        this.threadAgent = new UiThreadAgent();
        // The eye icon is optional in the layout, so its listener is attached only when the icon
        // is found.
        if (this.showPwdIcon != null) {
            // Masked text switches to plain text with the btn_display icon, and plain text goes
            // back to masked with btn_hide; pwdVisible is flipped last so it records the new
            // state.
            this.showPwdIcon.setOnClickListener(v -> {
                if (!BasePinInputViewHolder.this.pwdVisible) {
                    BasePinInputViewHolder.this.showPwdIcon.setImageResource(R.drawable.btn_display);
                    BasePinInputViewHolder.this.mEditPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    BasePinInputViewHolder.this.showPwdIcon.setImageResource(R.drawable.btn_hide);
                    BasePinInputViewHolder.this.mEditPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // password visible status reverse
                BasePinInputViewHolder.this.pwdVisible = !BasePinInputViewHolder.this.pwdVisible;
            });
        }

        // CloudKey环境中，根据配置
        if (!BelrerixCloudKeyConfiguration.getCustomerConfig().isAllowSelectUser()) {
            this.mTxtBtnSelectUser.setVisibility(View.GONE);
        }
    }


    /**
     * 返回时通知线程代理，然后退出。
     */
    protected void onBackPress() {
        // Notifies the agent first, then calls exist() from the superclass.
        if (threadAgent != null) {
            threadAgent.onFinished();
        }

        exist();
    }

    /**
     * 输入正确性验证
     *
     * @return PIN码输入是否符合要求可以提交运算
     */
    public final boolean verifyInput() {
        // Empty text shows a prompt and returns false; any non-empty text, including only spaces,
        // returns true with no further check.
        String pwd = this.getPwd();
        if (pwd != null && !pwd.isEmpty()) {
            return true;
        } else {
            this.mEditPwd.forceLayout();
            this.showErrorMessage("请输入用户密码");
        }
        return false;
    }

    /**
     * 得到用户输入的PIN码
     *
     * @return PIN码
     */
    public final String getPwd() {
        // When a preset was applied, this returns that preset, because setPresetPwd wrote it into
        // the field.
        return this.mEditPwd.getText().toString();
    }

    /**
     * 在输入界面上显示提示消息
     *
     * @param v  输入的证书提示信息
     */
    public final void showContentText(String v) {
        this.contentText.setTextColor(this.mActivity.getResources().getColor(R.color.light_gay));
        this.contentText.setText(v);
    }

    /**
     * 显示错误提示；密码错误时显示证书的密码错误提示
     *
     * @param em   错误提示信息
     * @param cert 需要展示CardAttribute相关信息的证书
     */
    public final void showErrorMessage(ErrorMessage em, Certificate cert) {
        // Checks run in order. A null em shows "内部错误". A null server code shows localMsg, or
        // nothing if that is also null. Code -3 or server text "密码错误" goes to showPwdError(cert).
        // Anything else shows the text that ErrorMessage.getErrorMsg builds. For example,
        // serverCode -3 with any server text takes the password-error path.
        String errMsg = "内部错误";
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

        if (serverCode == -3 || (em.serverMsg != null && em.serverMsg.equals("密码错误"))) {
            showPwdError(cert);
            return;
        }

        errMsg = ErrorMessage.getErrorMsg(em);

        showErrorMessage(errMsg);
    }

    public final void activePwdInput() {
        // A preset password keeps the field disabled, so this call cannot unlock it.
        if (customPWD != null) {
            return;
        }
        this.mEditPwd.setEnabled(true);
    }

    public final void frozenPwdInput() {
        this.mEditPwd.setEnabled(false);
    }

    public static void showRequestShutDownMsg() {
        // Only writes a debug log line; nothing on screen changes.
        Log.d("belrerix_debug", "showRequestShutDownMsg");
    }
}
