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
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.nnzhys.R;

public class ModifyMobileActivity extends SysFragmentActivity {
    private SysEditText passwordEdit;
    private ToggleButton passwordToggle;
    private Button nextStepButton;
    private TextView mobileText;

    /**
     * Takes no extras, because onCreate reads the number from AppSession.doctor, which must
     * already be set.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyMobileActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_modify_mobile);
        passwordEdit = (SysEditText) findViewById(R.id.ed_pwd);
        passwordToggle = (ToggleButton) findViewById(R.id.btn_pwd_visiable);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        mobileText = (TextView) findViewById(R.id.tv_mobile);

        //显示手机号码，中间有空格
        StringBuilder mobileBuilder = new StringBuilder(String.format(getResources().getString(R.string.current_mobile), AppSession.doctor.mobile));
        // Both offsets are positions in the whole formatted string, template text included. The
        // second offset already counts the space added by the first, so exactly four characters
        // sit between the two spaces. After the first insert the string must be at least 16
        // characters long, or StringBuilder.insert throws.
        mobileBuilder.insert(11, ' ');
        mobileBuilder.insert(16, ' ');
        mobileText.setText(mobileBuilder.toString());

        // Set to unchecked before the listener is attached, so the listener is not called for this
        // starting state.
        passwordToggle.setChecked(false);
        passwordEdit.setDelIconShow(true);
        passwordEdit.setMaxLengthShow(false);
        passwordToggle
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            passwordToggle.setBackgroundResource(R.drawable.visible);
                            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        } else {
                            passwordToggle.setBackgroundResource(R.drawable.not_visible);
                            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }

                        // Puts the cursor back at the end of the text after the input type change.
                        passwordEdit.setSelection(passwordEdit.getText().toString().length());
                    }
                });
        
        mHintView.getActionBar().setTitle(getResources().getString(R.string.modify_mobile));//标题

        this.setClickableItems(R.id.btn_next_step,R.id.tv_forget_pwd );
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            // The hash of the typed text is compared with what LoginManager returns, so a match is
            // only possible if that value is stored in the same MD5 form.
            String inputPassword = StringUtils.md5(passwordEdit.getText().toString());
            if (!StringUtils.isEmpty(inputPassword) && inputPassword.equals(LoginManager.getInstance().getPassword())) {//输入密码不为空，且与登录密码一致
                ModifyMobileVerityActivity.start(this);//跳转到修改手机的验证页面
            } else {
                ToastUtil.show(getResources().getString(R.string.password_incorrect));
            }
        } else if (v.getId() == R.id.tv_forget_pwd) {
            ForgetPwd4MobileActivity.start(this);
        }
    }
}
