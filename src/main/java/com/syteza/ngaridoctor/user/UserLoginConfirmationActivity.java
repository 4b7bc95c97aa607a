/*
 * Shows a screen that asks the user to approve or decline a sign-in started by scanning a QR code.
 * The scanned code is read from the "qrlogin" intent extra in resloveIntent, and onCreate picks
 * the invalid-code state when it is empty or the confirm state otherwise. confirmState records
 * which of the two is showing, and onClick uses it to decide whether the close and login buttons
 * send a request or only close the screen. Confirm and cancel both pass the code to LoginService
 * behind a loading dialog and finish the screen whether the call succeeds or fails.
 */
package com.syteza.ngaridoctor.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.ToastHolder;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.welveno.http.HttpClient;

import java.net.HttpURLConnection;

@Route(path = "/logon/scan_confirm")
public class UserLoginConfirmationActivity extends SysFragmentActivity {

    /**
     * Set only in resloveIntent; if that has not run or the extra is absent it stays null and
     * onCreate shows the invalid state.
     */
    private String qrCode;
    private TextView loginHintView;
    private TextView errorHintView;
    /**
     * HTTP_OK marks the confirm state and HTTP_PARTIAL the invalid one; these are state markers,
     * not server replies. The default 0 before either state is set is handled by onClick like the
     * invalid state.
     */
    private int confirmState;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_confirmation);
        bindViews();
        if (StringUtils.isEmpty(qrCode)) {
            showInvalidState();
        } else {
            showConfirmState();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        qrCode = intent.getStringExtra("qrlogin");
    }

    private void bindViews() {
        loginHintView = (TextView) findViewById(R.id.tv_login_hint);
        errorHintView = (TextView) findViewById(R.id.tv_error_hint);
        confirmButton = (Button) findViewById(R.id.bt_login);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        // Routes taps on the close icon (an easeui library id) and both buttons to onClick.
        setClickableItems(com.hyphenate.easeui.R.id.iv_close, R.id.bt_login, R.id.bt_cancel);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        StatusBarUtils.adjustStatusBar(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == com.hyphenate.easeui.R.id.iv_close) {
            // With a valid code, closing also tells the server the login is cancelled; in the
            // invalid state there is nothing to cancel, so it only closes.
            if (confirmState == HttpURLConnection.HTTP_OK) {
                cancelLogin();
            } else {
                finish();
            }
        } else if (id == R.id.bt_login) {
            // In the invalid state this button reads as an acknowledgement and just closes the
            // screen.
            if (confirmState == HttpURLConnection.HTTP_OK) {
                confirmLogin();
            } else {
                finish();
            }
        } else if (id == R.id.bt_cancel) {
            // Only reachable in the confirm state, because showInvalidState hides this button.
            cancelLogin();
        }
    }

    /**
     * 确定登录
     */
    private void confirmLogin() {
        LoadingDialog.show(getActivity());
        // The call is composed with the rxlifecycle binder for the DESTROY event, tying the
        // subscription to this activity's lifetime.
        HttpClient.getInstance().create(LoginService.class).confirmQrLogin(qrCode).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String responseObj) {
                        LoadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        // A failed confirm shows the error message and still closes, so retrying
                        // means scanning again.
                        ToastHolder.ToastUtil.show(t.getMessage());
                        finish();
                    }
                });
    }

    /**
     * 取消登录
     */
    private void cancelLogin() {
        LoadingDialog.show(getActivity());
        HttpClient.getInstance().create(LoginService.class).cancelQrLogin(qrCode).compose(RxTransformers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onNext(String responseObj) {
                        LoadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        // Cancel failures are not shown; the screen closes either way.
                        finish();
                    }
                });
    }

    /**
     * 扫描了二维码，确定登录
     */
    private void showConfirmState() {
        confirmState = HttpURLConnection.HTTP_OK;
        confirmButton.setText(getString(com.hyphenate.easeui.R.string.login));
        loginHintView.setText(getString(R.string.login_with_scan_login_confirm));
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * 扫描二维码无效
     */
    private void showInvalidState() {
        confirmState = HttpURLConnection.HTTP_PARTIAL;
        confirmButton.setText(getString(com.hyphenate.easeui.R.string.haode));
        loginHintView.setText(getString(R.string.login_with_scan_rqcode_invalid));
        cancelButton.setVisibility(View.GONE);
    }
}
