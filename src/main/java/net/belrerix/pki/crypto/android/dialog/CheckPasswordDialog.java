/*
 * Modal dialog that collects a new password entered twice and wakes threads waiting on the shared
 * lockObj once the user confirms or cancels. A valid confirmation stores the password for
 * getPwdString, while cancelling leaves it null, so a thread woken on the lock can tell the two
 * apart. Each button dismisses the dialog before notifying.
 */
package net.belrerix.pki.crypto.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.belrerix.pki.GeneralDevice;
import net.belrerix.pki.crypto.android.netcacrypto.R;

/**
 * 用户口令核对框
 */
public class CheckPasswordDialog extends Dialog implements View.OnClickListener {
    private TextView tv_remainTimes;
    private TextView tv_tips;
    private EditText edt_pwd;
    private EditText edt_pwd_check;
    private Button btn_ok;
    private Button btn_cancel;
    private String tips;
    private Context context;
    private Object lockObj;
    private GeneralDevice generalDevice;
    String pwdString;//密码
    public CheckPasswordDialog(GeneralDevice generalDevice, Context context, String tips, Object lockObj) {
        super(context, R.style.belrerix_passwordDialog);
        this.context = context;
        this.tips = tips;
        this.generalDevice = generalDevice;
        this.lockObj = lockObj;
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setContentView(R.layout.interface_check_password_dialog);
        // Not cancelable, so the back key cannot close the dialog without going through a button
        // that notifies lockObj.
        setCancelable(false);
        Window w = getWindow();
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        if (!TextUtils.isEmpty(tips)) {
            tv_tips.setText(tips);
        }
        edt_pwd = (EditText) findViewById(R.id.edt_password);
        edt_pwd_check = (EditText) findViewById(R.id.edt_password_check);
        tv_remainTimes = (TextView) findViewById(R.id.tv_remain_times);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Without an Activity the dialog needs an overlay window type: TYPE_APPLICATION_OVERLAY
        // from API 26 (O) on, TYPE_SYSTEM_ALERT below it.
        if (!(context instanceof Activity))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
    }

    public String getPwdString() {
        return pwdString;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_ok) {//点击确定按钮
            // Checks run in the order empty, mismatch, then length, and each failure shows its
            // message in the remaining-times label and keeps the dialog open; "12345" typed twice
            // passes the first two checks and fails on the under-6 length.
            String pwd = edt_pwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                tv_remainTimes.setText("密码不能为空!");
                return;
            }
            if (!pwd.equals(edt_pwd_check.getText().toString())) {
                tv_remainTimes.setText("密码不一致!");
                return;
            }
            if (pwd.length() < 6) {
                tv_remainTimes.setText("密码长度小于6");
                return;
            }
            // The password is stored before the notify, so a woken thread sees it.
            pwdString = pwd;
            dismiss();
            synchronized (lockObj) {
                lockObj.notifyAll();
            }
        }
        if (v == btn_cancel) {
            dismiss();
            synchronized (lockObj) {
                lockObj.notifyAll();
            }
        }
    }
}
