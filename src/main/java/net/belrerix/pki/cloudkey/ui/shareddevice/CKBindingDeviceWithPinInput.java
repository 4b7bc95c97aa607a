/*
 * Drives a device-binding screen where the user picks an account and enters a password, then sees
 * a server-issued QR code while the binding result is awaited. A click on OK sends the password to
 * DeviceBindingPresenter to get a QR. On success, the QR's Base64 image is decoded in a
 * ContextThreadAgent background task while parseCertificate waits, at the same time, for the
 * binding verdict. The QR dialog, the presenter and the caller's ActionCallback are shared by the
 * click handler, back press and the QR dialog listener. Each of those three can call cancel() on
 * the presenter. setBindingCert should run before wakeUp, because wakeUp reloads user data for
 * that stored cert.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.ActionCallback;
import net.belrerix.pki.cloudkey.ui.BasePinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.DeviceBindingPresenter;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class CKBindingDeviceWithPinInput extends BasePinInputViewHolder {

    /**
     * Wraps the themed dialog built once in the constructor and reused for every QR. It is shown
     * after a bitmap decodes, and dismissed on back press, timeout, cancel or a binding verdict.
     */
    QrCodeViewHolder qrDialog;
    /**
     * Runs both the QR request and the wait for the binding verdict. cancel() is called on it from
     * back press and from both QR listener events.
     */
    DeviceBindingPresenter loginHelper;

    /**
     * Set by setBindingCert and read by wakeUp and the select-user button. It is null until set.
     * It is not the cert sent in the binding request, which comes from getOperatingCert.
     */
    public Certificate mBindingCert;
    /**
     * Caller's result hook. Every use checks it for null, so leaving it unset only skips
     * notification.
     */
    public ActionCallback mBindingCallBack;

    // ****************************************************************
    //              L I F E  C Y C  L  E
    // ****************************************************************
    public CKBindingDeviceWithPinInput(@NonNull AppCompatActivity activity, @NonNull View rootView) throws Exception {
        super(activity, rootView);
        int theme;
        Activity act = mActivity;
        // ModelManager is initialised here, before any presenter call that the click handler can
        // make.
        ModelManager.init();
        theme = AppPrefs.getThemeId(mActivity); //设置主题
        // The theme id from AppPrefs styles the dialog. The dialog is owned by the host activity
        // and uses the qr_dialog layout.
        Dialog dialog = new Dialog(act, theme); //对话框
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //让对话框这货设置成了无标题
        dialog.setContentView(R.layout.qr_dialog);
        dialog.setOwnerActivity(mActivity);
        showContentText("\u8bf7\u786e\u8ba4\u767b\u9646\u8bc1\u4e66\u7528\u6237\u540d\uff0c\u5e76\u8f93\u5165\u8bc1\u4e66\u5bc6\u7801");
        qrDialog = new QrCodeViewHolder(dialog);
        qrDialog.activity = mActivity;
        // qrDialogListener is a field initializer, which Java runs right after the super call, so
        // it is already non-null here even though it is declared further down.
        qrDialog.listener = qrDialogListener;
        loginHelper = new DeviceBindingPresenter();

        // clickListener is also a field initializer, so it exists by this point. It handles both
        // OK and the select-user text button.
        super.setButtonsOnClickListener(clickListener);
    }

    /**
     * Left empty. It is still invoked after a successful bind, right after
     * mBindingCallBack.onDone.
     */
    @Override
    public void exist() {
    }

    /**
     * Order on back press: cancel the presenter first, then report a local user-cancel error to
     * the callback if one is set, then dismiss the QR dialog.
     */
    @Override
    public void onBackPress() {
        super.onBackPress();
        loginHelper.cancel();
        //用户点返回，以本地错误码通知回调
        ErrorMessage notifyMessage = ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL);
        if (mBindingCallBack != null) {
            mBindingCallBack.onError(notifyMessage);
        }
        qrDialog.dismissDialog();
    }

    public void setBindingCert(@NonNull Certificate cert) {
        mBindingCert = cert;
    }

    public void setBindingCallBack(ActionCallback callBack){
        mBindingCallBack = callBack;
    }

    /**
     * The two view checks are independent ifs. A view matching neither button falls through both
     * and nothing happens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        public void onClick(View v) {
            CKBindingDeviceWithPinInput inputHolder = CKBindingDeviceWithPinInput.this;
            if (v == inputHolder.mBtnOk) {
                // verifyInput gates the whole request. When it returns false, nothing is sent and
                // no callback runs.
                if (verifyInput()) {
                    String pwd = inputHolder.getPwd();
                    // The user id and operating cert come from the base holder, not from
                    // mBindingCert.
                    int userID = inputHolder.getPreferredAuthUserID();
                    // Declared final so the nested callbacks can pass it to showErrorMessage when
                    // no QR comes back.
                    final Certificate operatingCert = inputHolder.getOperatingCert();

                    // Requests a binding QR using the password, user id and operating cert,
                    // passing mHandler and the ThreadCallback below that handles the reply.
                    loginHelper.requestBindingQr(inputHolder.mActivity, operatingCert, pwd, userID, mHandler,
                        new ThreadCallback() {
                            @Override
                            public void onFinished() {
                                // The password box is disabled here and re-enabled as the first
                                // step of onResult, whatever the outcome.
                                mEditPwd.setEnabled(false);
                                showContentText("\u6b63\u5728\u83b7\u53d6\u4e8c\u7ef4\u7801\uff0c\u8bf7\u7a0d\u5019...");
                            }

                            @Override
                            public void onResult(boolean secured, Object obj) {
                                // obj is null when no QR was obtained. Casting null is harmless,
                                // and the null case is checked below.
                                final CKServiceQR qrCode = (CKServiceQR) obj;
                                mEditPwd.setEnabled(true);
                                // A false secured flag shows the shutdown request and ends here.
                                if (!secured) {
                                    showRequestShutDownMsg();
                                    return;
                                }
                                // A null QR with a true secured flag is treated as failure. The
                                // presenter's last error is shown for the operating cert, a short
                                // toast follows, and nothing further runs.
                                if (qrCode == null) {
                                    showErrorMessage(loginHelper.getLastError(), operatingCert);
                                    Toast.makeText(mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                final String picBase64 = qrCode.getQrCodeBase64();
                                // The expiry value is later copied into remainingSeconds, so a
                                // value of 90 starts the dialog countdown at 90.
                                final int expire = qrCode.getQrCodeExpireDate();
                                // Image decoding runs as a ContextThreadAgent background task. Its
                                // listener below receives the Bitmap, or null.
                                ContextThreadAgent downloadAgent = new ContextThreadAgent(mActivity);
                                downloadAgent.setListener(new ThreadCallback() {
                                    @Override
                                    public void onFinished() {
                                        showContentText("\u6b63\u5728\u89e3\u7801\uff0c\u8bf7\u7a0d\u5019...");
                                    }
                                    @Override
                                    public void onResult(boolean secured, Object obj) {
                                        // BitmapFactory.decodeByteArray returns null for bytes it
                                        // cannot decode. That case lands in the log-only else
                                        // branch, and the dialog stays hidden.
                                        Bitmap bitmap = (Bitmap) obj;
                                        showContentText("\u4e8c\u7ef4\u7801\u89e3\u7801\u7ed3\u675f");
                                        if (bitmap != null) {
                                            // The dialog is shown first and then gets its bitmap.
                                            // The countdown starts only after remainingSeconds is
                                            // set from the QR expiry.
                                            qrDialog.dialog.show();
                                            qrDialog.setQrBitmap(bitmap);
                                            qrDialog.remainingSeconds = expire;
                                            qrDialog.startCountdown();
                                        } else {
                                            Log.e("belrerix_debug", "Decode Bitmap fail");
                                        }
                                    }
                                });
                                downloadAgent.execute(new BackgroundTask() {
                                    @Override
                                    public Object doInBackground() {
                                        // Base64.decode throws IllegalArgumentException on
                                        // malformed input rather than returning null.
                                        byte[] bimapDecoded = Base64.decode(picBase64, Base64.NO_WRAP);
                                        return BitmapFactory.decodeByteArray(bimapDecoded, 0, bimapDecoded.length);
                                    }
                                });

                                // parseCertificate starts right after the decode task is queued,
                                // so the verdict wait runs alongside image decoding. It receives
                                // the QR's identity string.
                                String uniqueID = qrCode.getQrCodeIdentity();
                                loginHelper.parseCertificate(mActivity, uniqueID, mHandler, new ThreadCallback() {
                                    @Override
                                    public void onFinished() {
                                        showContentText("\u7b49\u5f85\u7ed1\u5b9a...");
                                    }

                                    @Override
                                    public void onResult(boolean secured, Object obj) {
                                        // The verdict is a Boolean: true for bound, false for
                                        // refused, and null when no verdict came back.
                                        Boolean bindRet = (Boolean) obj;
                                        showContentText("\u64cd\u4f5c\u7ed3\u675f...");
                                        // The QR dialog closes on every outcome, before the
                                        // verdict is examined.
                                        qrDialog.dismissDialog();
                                        // Unlike the QR request, no return follows this check, so
                                        // bindRet is still handled after the shutdown message.
                                        if (!secured) {
                                            showRequestShutDownMsg();
                                        }
                                        if (bindRet != null) {
                                            if (bindRet) {
                                                Toast.makeText(mActivity, "\u7ed1\u5b9a\u6210\u529f", Toast.LENGTH_LONG).show();
                                                // onDone and exist run only when a callback is set.
                                                // A false verdict shows a toast but never notifies
                                                // the callback.
                                                if (mBindingCallBack != null) {
                                                    mBindingCallBack.onDone();
                                                    exist();
                                                }
                                            } else {
                                                Toast.makeText(mActivity, "\u7ed1\u5b9a\u5931\u8d25", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            // A null verdict re-enables the password box and shows
                                            // the presenter's last error, without a cert, if there
                                            // is one.
                                            mEditPwd.setEnabled(true);
                                            if (loginHelper.getLastError() != null) {
                                                showErrorMessage(loginHelper.getLastError(), null);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    );
                }
            }
            // Hides the password toggle, then opens the user picker for mBindingCert rather than
            // the operating cert.
            if (v == inputHolder.mTxtBtnSelectUser) {
                showPWDBufToggleBtn(false);
                showUserSelectDialog(mBindingCert);
            }
        }
    };

    /**
     * Timeout and cancel both dismiss the dialog and call loginHelper.cancel(), the same call that
     * back press makes.
     */
    private QrCodeViewHolder.QrScanListener qrDialogListener = new QrCodeViewHolder.QrScanListener() {
        @Override public void onTimeout() {
            qrDialog.dismissDialog();
            loginHelper.cancel();
        }
        @Override public void onCancel() {
            Log.d("belrerix_debug", "User Click Cancel In QR Dialog");
            qrDialog.dismissDialog();
            loginHelper.cancel();
        }
    };

    /**
     * Hides the password toggle and reloads user data for mBindingCert, with a null second
     * argument. Before setBindingCert runs, the cert passed here is null.
     */
    public void wakeUp() {
        showPWDBufToggleBtn(false);
        Certificate targetCert = mBindingCert;
        refreshUserDataByCert(targetCert, null);
    }
}
