/*
 * Modal dialog that asks once for an existing password and wakes threads waiting on the shared
 * lockObj after OK or Cancel. OK with a non-empty entry stores it for getPwdString, while Cancel
 * leaves it null. Unlike CheckPasswordDialog there is no confirmation field and no length rule,
 * only the empty check.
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

public class VerifyUserpwdUI extends Dialog implements android.view.View.OnClickListener {
    private Context myContext = null;
    private String tips = null;
    String pwdString = null;
    private TextView remainTimes = null;
    private EditText pwd = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private TextView tipsEditText = null;
    private Object lockObj = null;
    private GeneralDevice generalDevice = null;

    public VerifyUserpwdUI(GeneralDevice generalDevice, Context context, String tips, Object lockObj) {
        super(context, R.style.belrerix_passwordDialog);
        this.myContext = context;
        this.tips = tips;
        this.generalDevice = generalDevice;
        this.lockObj = lockObj;
        initView();
    }

    public void initView() {
        this.setContentView(R.layout.interface_input_dialog_layout);
        // Not cancelable, so the dialog closes only through the buttons, and each of them notifies
        // lockObj.
        this.setCancelable(false);
        Window w = getWindow();
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsEditText = (TextView) findViewById(R.id.input_dialog_tips);
        if (!TextUtils.isEmpty(tips)) {
            tipsEditText.setText(tips);
        }
        pwd = (EditText) findViewById(R.id.input_dialog_password);
        remainTimes = (TextView) findViewById(R.id.input_dialog_remain_times);
        // Hidden until an empty submission puts an error message in it.
        remainTimes.setVisibility(View.GONE);
        okButton = (Button) findViewById(R.id.input_dialog_ok);
        cancelButton = (Button) findViewById(R.id.input_dialog_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Outside an Activity the dialog switches to an overlay window type:
        // TYPE_APPLICATION_OVERLAY on API 26 and above, TYPE_SYSTEM_ALERT below.
        if (!(myContext instanceof Activity)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            else {
                this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
    }

    public String getPwdString() {
        return pwdString;
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            String pwdText = pwd.getText().toString();
            // An empty entry shows the error, makes the label visible and keeps the dialog open
            // without notifying.
            if (TextUtils.isEmpty(pwdText)) {
                remainTimes.setText("密码不能为空！");
                remainTimes.setVisibility(View.VISIBLE);
                return;
            }
            // Stored before dismiss and notifyAll, so a thread woken on lockObj reads the entered
            // password.
            pwdString = pwdText;
            dismiss();
            synchronized (lockObj) {
                lockObj.notifyAll();
            }
        }
        if (v == cancelButton) {
            dismiss();
            synchronized (lockObj) {
                lockObj.notifyAll();
            }
        }
    }


}
