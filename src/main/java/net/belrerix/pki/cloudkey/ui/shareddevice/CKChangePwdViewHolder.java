/*
 * Drives a change-PIN screen: it binds old, new and confirm password fields, three show/hide
 * toggles and an OK button from the given root view, and wires the header's back action to a
 * user-cancel failure. Tapping OK validates the fields locally and then passes the old PIN, new
 * PIN and operating certificate to CertificateTaskPresenter.validateCertificate. Error messages
 * from that task arrive through resultHandler, and the final outcome arrives through a
 * ThreadCallback that reports success to the ResultCallback set with setChangePwdCallBack.
 * setOperateAccount loads the user's data and is the only place this code enables the OK button.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyCallBack;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.BasePinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.CertificateTaskPresenter;
import net.belrerix.pki.cloudkey.ui.ResultCallback;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;
import net.belrerix.pki.cloudkey.utility.TypedValueStore;

public final class CKChangePwdViewHolder extends BasePinInputViewHolder {
    // CTRL区
    private CKHeaderViewHolder headerHolder2;

    // 旧密码
    EditText oldPwdInput;
    // 新密码
    EditText newPwdInput;
    // 确认新密码
    EditText confirmPwdInput;
    // OK
    Button okButton;

    AppCompatActivity activity;

    /**
     * False means the field is masked; each flag is flipped by a tap on its matching ImageView and
     * decides which transformation that tap applies.
     */
    boolean oldPwdVisible = false;

    ImageView oldPwdToggle;

    boolean newPwdVisible = false;

    ImageView newPwdToggle;

    /**
     * May stay null; every use checks for null first, so outcomes are silently dropped until
     * setChangePwdCallBack is called.
     */
    public ResultCallback mCallBack;

    boolean confirmPwdVisible = false;

    ImageView confirmPwdToggle;

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) return;
            Bundle bundle;
            ErrorMessage errorMessage;
            // Codes -10, -8, -6, -4, -2 and -1 all show the local message of an ErrorMessage that
            // must be stored under "param1" in the message data; every other code is ignored.
            switch (msg.what) {
                case -10:
                case -8:
                case -6:
                case -4:
                case -2:
                    bundle = msg.getData();
                    errorMessage = (ErrorMessage) bundle.getSerializable("param1");
                    showErrorMessage(errorMessage.localMsg);
                    break;
                case -1:
                    bundle = msg.getData();
                    errorMessage = (ErrorMessage) bundle.getSerializable("param1");
                    errorMessage.getServerCode();
                    showErrorMessage(errorMessage.localMsg);
                    break;
                default:
                    break;
            }
        }
    };

    CertificateTaskPresenter operationHelper;

    private CKHeaderViewHolder.HeaderCallBack headerCallback = new CKHeaderViewHolder.HeaderCallBack() {

        @Override
        public void onBack() {
            // Going back is reported as a failure carrying the user-cancel local code rather than
            // as a separate event; with no callback set, nothing happens.
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setLocalCode(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
            if (mCallBack != null) {
                mCallBack.onFailure(errorMessage);
            }
        }

        @Override
        public void onMenuSelected() {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 确认按钮
            if (v == okButton) {

                // The do-while(false) lets each failed check break out at once, so only the first
                // problem gets a snackbar, checked in this order: old empty, new empty, new too
                // short, confirm empty, mismatch.
                boolean isParamsValid = true;

                do {
                    // 检查原密码
                    if (TextUtils.isEmpty(getOldPwd())) {
                        oldPwdInput.requestFocus();
                        oldPwdInput.setHintTextColor(activity.getResources().getColor(R.color.warn));
                        showSnackbar((View) oldPwdInput.getParent(), "请输入原密码");
                        isParamsValid = false;
                        break;
                    }

                    // 检查新密码
                    if (TextUtils.isEmpty(getNewPwd())) {
                        newPwdInput.requestFocus();
                        newPwdInput.setHintTextColor(activity.getResources().getColor(R.color.warn));
                        showSnackbar((View) newPwdInput.getParent(), "请输入新密码");
                        isParamsValid = false;
                        break;
                    }

                    // Raw length without trimming: "abcd" (4) is rejected and "abcde" (5) passes,
                    // so at least five characters are needed and spaces count.
                    if (getNewPwd().length() <= 4) {
                        newPwdInput.requestFocus();
                        newPwdInput.setHintTextColor(activity.getResources().getColor(R.color.warn));
                        showSnackbar((View) newPwdInput.getParent(), "密码长度必须多于4个字符");
                        isParamsValid = false;
                        break;
                    }


                    // 确认新密码
                    if (TextUtils.isEmpty(getConfirmPwd())) {
                        confirmPwdInput.requestFocus();
                        confirmPwdInput.setHintTextColor(activity.getResources().getColor(R.color.warn));
                        showSnackbar((View) confirmPwdInput.getParent(), "请再次输入新密码");
                        isParamsValid = false;
                        break;
                    }

                    // A mismatch only shows the snackbar; unlike the earlier checks it neither
                    // moves focus nor recolours a hint.
                    if (!getNewPwd().equals(getConfirmPwd())) {
                        showSnackbar((View) confirmPwdInput.getParent(), "请确认两次输入密码一致");
                        isParamsValid = false;
                        break;
                    }
                } while (false);

                if (!isParamsValid) {
                    return;
                }

                {
                    String newPin = getNewPwd();
                    String oldPin = getOldPwd();
                    // Captured once so the error shown in onResult refers to the same certificate
                    // that was sent to the task.
                    final Certificate operateCert = getOperatingCert();
                    operationHelper.validateCertificate(getPreferredAuthUserID(), oldPin,newPin, operateCert, activity, resultHandler, new ThreadCallback() {
                        @Override
                        public void onFinished() {
                            // onFinished disables the new and confirm fields; onResult re-enables
                            // both before checking the outcome, so they become usable again on
                            // every result path.
                            confirmPwdInput.setEnabled(false);
                            newPwdInput.setEnabled(false);
                        }

                        @Override
                        public void onResult(boolean isCompleted, Object result) {
                            Boolean ret = (Boolean) result;
                            newPwdInput.setEnabled(true);
                            confirmPwdInput.setEnabled(true);
                            // An incomplete run is treated as a user interruption and its result
                            // is ignored.
                            if (!isCompleted) {
                                showErrorMessage("用户中断操作");
                                return;
                            }

                            // Only a Boolean true counts as success; null or false shows the
                            // presenter's stored error for operateCert.
                            if (ret != null && ret == true) {
                                showContent("密码修改成功");
                                if (mCallBack != null) mCallBack.onSuccess();
                            } else {
                                showErrorMessage(operationHelper.getErrorMessage(), operateCert);
                            }
                        }
                    });

                }

            }

            // 旧密码
            if (v == oldPwdToggle) {
                // HideReturnsTransformationMethod shows the text in plain form and
                // PasswordTransformationMethod masks it; the icon is switched to match, then the
                // flag is flipped so the next tap reverses it.
                if (!oldPwdVisible) {
                    oldPwdToggle.setImageResource(R.drawable.btn_display);
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdToggle.setImageResource(R.drawable.btn_hide);
                    oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPwdVisible = !oldPwdVisible;
            }
            // 密码按钮切换
            if (v == newPwdToggle) {
                if (!newPwdVisible) {
                    newPwdToggle.setImageResource(R.drawable.btn_display);
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdToggle.setImageResource(R.drawable.btn_hide);
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdVisible = !newPwdVisible;
            }
            // 确认密码按钮切换
            if (v == confirmPwdToggle) {
                if (!confirmPwdVisible) {
                    confirmPwdToggle.setImageResource(R.drawable.btn_display);
                    confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmPwdToggle.setImageResource(R.drawable.btn_hide);
                    confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                confirmPwdVisible = !confirmPwdVisible;
            }
        }
    };

    /**
     * Every view id looked up below must exist in rootView's layout, since the listeners are set
     * on the results without checks.
     */
    public CKChangePwdViewHolder(@NonNull AppCompatActivity activity, @NonNull View rootView, @NonNull CKHeaderViewHolder headerHolder) throws Exception {
        super(activity, rootView);
        this.activity = activity;
        this.rootView = rootView;
        this.headerHolder2 = headerHolder;

        accountText = (TextView) rootView.findViewById(R.id.txt_account);
        oldPwdInput = (EditText) rootView.findViewById(R.id.edit_old_pwd_input);
        newPwdInput = (EditText) rootView.findViewById(R.id.edit_pwd_input_1);
        confirmPwdInput = (EditText) rootView.findViewById(R.id.edit_pwd_input_2);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        contentText = (TextView) rootView.findViewById(R.id.txt_content);

        oldPwdToggle = (ImageView) rootView.findViewById(R.id.img_pwd_show_0);
        newPwdToggle = (ImageView) rootView.findViewById(R.id.img_pwd_show_1);
        confirmPwdToggle = (ImageView) rootView.findViewById(R.id.img_pwd_show_2);;
        // Each holder owns its own presenter, so getErrorMessage in onResult reads the state of
        // this instance's task.
        operationHelper = new CertificateTaskPresenter();

        // Registering the callback here means the header's back action reaches headerCallback for
        // as long as this holder is the one set on it.
        headerHolder.setClickCallBack(headerCallback);

        oldPwdToggle.setOnClickListener(clickListener);
        newPwdToggle.setOnClickListener(clickListener);
        confirmPwdToggle.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        headerHolder2.topMessageShow(true);
        headerHolder2.setTopMessage("请输入新密码");
        headerHolder2.setMainTitle("修改密码");
    }

    /**
     * Duration -1 is Snackbar.LENGTH_SHORT; "#bbFF5850" is ARGB with alpha 0xbb, giving a partly
     * transparent red background.
     */
    static void showSnackbar(View view, String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, -1);
        View snackbarView = snackbar.getView();
        int errorColor = Color.parseColor("#bbFF5850");
        snackbarView.setBackgroundColor(errorColor);
        snackbar.show();
    }

    /**
     * Returns the raw text, never null for an EditText; an empty field yields "" so the
     * TextUtils.isEmpty checks catch it.
     */
    final String getNewPwd() {
        return newPwdInput.getText().toString();
    }

    final String getConfirmPwd() {
        return confirmPwdInput.getText().toString();
    }

    final String getOldPwd() {
        return oldPwdInput.getText().toString();
    }

    @Override
    public void exist() {

    }

    public final void setChangePwdCallBack(ResultCallback mCallBack) {
        this.mCallBack = mCallBack;
    }

    public final void setOperateAccount(String loginName) {
        // Hides the base class's PIN-buffer toggle before loading, then fetches the cloud user
        // data for loginName.
        showPWDBufToggleBtn(false);

        // 拉取云用户数据
        refreshUserDataByUID(loginName, new BelrerixCloudKeyCallBack() {
            @Override
            public void complete(int code, String desc, PkiException e, Object var) {
                // var is cast to TypedValueStore before the base handler runs, so any other
                // non-null type would throw a ClassCastException here.
                super.complete(code, desc, e, (TypedValueStore) var);
                // Only code 1 continues; any other code shows desc, and even with code 1 a
                // non-null exception shows its message, leaving the OK button unchanged in both
                // cases.
                if (code != 1) {
                    showErrorMessage(desc);
                    return;
                }
                if (e != null) {
                    showErrorMessage("遇到错误：" + e.getMessage());
                    return;
                }

                okButton.setEnabled(true);
            }
        });

    }
}
