/*
 * Shows whether the logged-in doctor has a signature and lets them draw a new one. On each resume,
 * checkSign asks the server for the signature flag. The only exception is when no signature is
 * known yet and the app key is not APP_MOBOLE_DOCTOR; then the login password is asked for first.
 * A correct password runs checkSign. A wrong one opens an error dialog whose forget-password
 * action returns with request code 1, which reopens the password prompt. The button opens
 * MySignDrawActivity for request code 0. Its result either goes to UploadSealService or just
 * updates the view. hasSign is saved in the instance state so a recreated screen skips the
 * password prompt once a signature was seen.
 */
package com.syteza.ngaridoctor.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.moduleservice.UploadSealService;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;

@Route(path = "/settings/mysign")
public class MySignActivity extends SysFragmentActivity {
    private ImageView signImageView;
    private LinearLayout signLayout;
    private Button signButton;
    private TextView tipsText;
    private boolean fromConsultation;
    private boolean hasSign;
    /**
     * Taken from the drawing screen's "isOk" extra and used to redraw the view when no seal upload
     * is done.
     */
    private boolean signOk;
    /**
     * Kept so showPasswordDialog can return early while a prompt is already showing; onResume can
     * call it again each time the screen comes back to the front.
     */
    Dialog dialog;
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle, R.layout.ngr_settings_activity_mine_sign, R.id.topbar_fragment, -1);
        initViews();
        readIntentExtras();
        if (paramBundle != null) {
            hasSign = paramBundle.getBoolean("hasSign", false);
        }
        setClickableItems(new int[]{R.id.btn_add_reset_sign});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasSign", hasSign);
    }

    private void initViews(){
        signButton = (Button) findViewById(R.id.btn_add_reset_sign);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        signLayout = (LinearLayout) findViewById(R.id.ll_your_sign);
        signImageView = (ImageView) findViewById(R.id.iv_sign_view);
    }

    @Override
    public Object getInstanceParam(Object instance) {
        Object object = null;
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText("我的签名");
            object = param;
        }
        return object;
    }

    @Override
    public void handle(View view, Object o) {
        if (view != null) {
            if (view.getId() == R.id.left) {
                finish();
                return;
            }
        }

    }
    private void readIntentExtras() {
        // The extra key is read exactly as spelled here. When the extra is true, the add/reset
        // button closes this screen right after starting the drawing screen.
        fromConsultation =getIntent().getBooleanExtra("fromConsulation", false);
    }
    /**
     * 显示输入密码对话框
     */
    public void showPasswordDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
        final View v = mInflater.inflate(R.layout.ngr_settings_view_dialog_configpwd, null);
        if (AppKey.isZlys()) {
            ((TextView) v.findViewById(R.id.detail))
                    .setText("为了确保您的账户安全，请先输入您的示例平台登陆密码");
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this.getActivity());
        builder.setView(v);
        builder.setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String mpassword = null;
                        if (LoginManager.getInstance().getPassword() != null) {
                            mpassword = LoginManager.getInstance().getPassword();
                        }
                        String password = ((TextView) v.findViewById(R.id.content)).getText().toString();
                        // Either value being empty counts as a wrong password and opens the error
                        // dialog.
                        if (StringUtils.isEmpty(mpassword) || StringUtils.isEmpty(password)) {
                            showPasswordError();
                        } else {
                            // The stored password is compared with StringUtils.md5 of the typed
                            // text, not with the text itself.
                            if (mpassword.equals(StringUtils.md5(password))) {
                                checkSign();
                            } else {
                                showPasswordError();
                            }
                        }
                        // The prompt is dismissed in every branch, after either the server check
                        // or the error dialog has been started.
                        dialog.dismiss();
                    }
                });
        dialog = builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling the prompt leaves the screen, so the signature is never shown without
                // a password check.
                finish();
                dialog.dismiss();//点击取消后关闭对话框
            }
        })
                .create();
        dialog.show();
    }

    private void showPasswordError() {
        final CustomDialog.AlertDialogBuilder alert = new CustomDialog.AlertDialogBuilder(this.getActivity());
        alert.setMessage(getString(R.string.ngr_settings_me_password_error_hint));
        alert.setCancelable(false)
                .setPositiveButton(R.string.ngr_settings_forget_pwd_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 1 brings control back to onActivityResult, which shows the
                        // password prompt again whatever the result code.
                        ARouter.getInstance().build("/main/forgetpwd").navigation(MySignActivity.this, 1);
                        dialog.dismiss();
                    }
                });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                dialog.dismiss();//点击取消后关闭对话框
            }
        })
                .create()
                .show();

    }

    private void updateSignView(boolean hasSign) {
        if (hasSign) {
            tipsText.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            signButton.setText("重写签名");
            signButton.setVisibility(View.VISIBLE);
            BitmapUtils utils = new BitmapUtils(this);
            // The signature image path comes from the cached login info and is joined to
            // Config.pushHost to form the full address.
            String url = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getSignImage();
            utils.display(signImageView, Config.pushHost + url);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the signature area's space in the layout while hiding it.
            signLayout.setVisibility(View.INVISIBLE);
            signButton.setText(" + 添加个人签名");
            signButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_add_reset_sign) {
            Intent intent = new Intent(MySignActivity.this, MySignDrawActivity.class);
            startActivityForResult(intent, 0);
            if (fromConsultation) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == 0) {
            signOk = data.getBooleanExtra("isOk", false);
            String base64 = data.getStringExtra("data");
            // Only the text after the first comma is kept, so a "header,payload" value becomes
            // "payload"; a value without a comma is sent unchanged.
            if (base64.contains(",")) {
                base64 = base64.substring(base64.indexOf(",") + 1);
            }
            // When the sign type matches gdsignType, the image is passed to the routed upload
            // service, if one is found, and the view is not redrawn here; otherwise the view
            // follows signOk.
            if (Config.esignType.equals(Config.gdsignType)) {
                UploadSealService service = ARouter.getInstance().navigation(UploadSealService.class);
                if(service != null)service.uploadSeal(this, base64);
            } else {
                updateSignView(signOk);
            }
        }
        if (requestCode == 1) {
            showPasswordDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A signature already seen, from a previous check or restored state, goes straight to the
        // server check without a password.
        if (hasSign) {
            checkSign();
        } else {
            if (AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR) {
                checkSign();
            } else {
                showPasswordDialog();
            }
        }
    }

    private void checkSign() {
        IsDoctorSignRequest request = new IsDoctorSignRequest();
        request.docId = AppSession.getInstance().getLoginInfo().getBody().getProperties().getDoctor().getDoctorId();
        LoadingDialog.show(MySignActivity.this);
        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                IsDoctorSignResponse response = (IsDoctorSignResponse) serializable;
                // The server flag replaces the local value, which onSaveInstanceState then keeps
                // across recreation.
                hasSign = response.flag;
                updateSignView(hasSign);
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int i, String s) {
                // On failure the loading dialog is closed and only a toast is shown, so the sign
                // views keep their previous state.
                LoadingDialog.dismiss();
                ToastHolder.ToastUtil.show("获取签名失败", Toast.LENGTH_SHORT);
            }
        });
    }
}
