/*
 * Drives a two-step device-binding screen. First a password requests an SMS code; then that SMS
 * code requests a fingerprint-binding QR, which is decoded and shown while the binding verdict is
 * awaited. The class is its own click listener. onClick routes the send button to bindDevice and
 * OK to requestFingerprintBindingQr, and returns after whichever branch runs. QR decoding runs in
 * a ContextThreadAgent background task while parseCertificate waits, at the same time, for the
 * verdict, which is then passed to the caller's ActionCallback. The QR dialog, presenter and
 * callback are shared by onClick, back press and the QR dialog listener.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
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
import net.belrerix.pki.cloudkey.ui.BaseSmsViewHolder;
import net.belrerix.pki.cloudkey.ui.DeviceBindingPresenter;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

public final class CKBindingDeviceWithSms extends BaseSmsViewHolder implements View.OnClickListener {

    /**
     * Built once in the constructor and reused for every QR. It is shown when a bitmap decodes,
     * and dismissed on a verdict, a timeout or a cancel.
     */
    QrCodeViewHolder qrDialog;
    /**
     * Serves both the SMS request and the QR binding. It is cancelled on back press and on QR
     * cancel, but not on QR timeout.
     */
    DeviceBindingPresenter loginHelper;

    /**
     * Read only by wakeUp. The requests and the select-user button use getOperatingCert instead.
     */
    public Certificate mBindingCert;
    /**
     * May stay null, because each use is guarded.
     */
    public ActionCallback mBindingCallBack;

    // ****************************************************************
    //              L I F E  C Y C  L  E
    // ****************************************************************
    public CKBindingDeviceWithSms(AppCompatActivity activity, View root) throws Exception{
        super(activity, root);
        // Assigning after super keeps these fields equal to the constructor arguments, whatever
        // the base constructor stored in them.
        mActivity = activity;
        rootView = root;
        int theme;
        Activity act = mActivity;
        // ModelManager is initialised before any presenter call that onClick can make.
        ModelManager.init();
        theme = AppPrefs.getThemeId(mActivity);
        Dialog dialog = new Dialog(act, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOwnerActivity(mActivity);
        dialog.setContentView(R.layout.qr_dialog);

        // The password visibility toggle starts hidden. wakeUp and the select-user button hide it
        // again.
        showPWDBufToggleBtn(false);

        qrDialog = new QrCodeViewHolder(dialog);
        qrDialog.activity = mActivity;
        // qrDialogListener is a field initializer, so Java has already set it by the time the
        // constructor body runs.
        qrDialog.listener = qrDialogListener;

        // The holder itself is the listener. onClick tells the buttons apart by object identity.
        setOnClickListener(this);
        loginHelper = new DeviceBindingPresenter();
    }

    /**
     * Left empty. The verdict callbacks still call it after notifying mBindingCallBack.
     */
    @Override
    public void exist() {
    }

    /**
     * Cancels the presenter, then reports a local user-cancel error if a callback is set. The QR
     * dialog is not dismissed here.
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
    }

    @Override
    public void onClick(View v) {
        Log.d("belrerix_debug", "Btn Click ");
        // Each branch joins a button check and its validator with &&. For example, a click on OK
        // with invalid SMS input skips this branch, falls through to the later checks, and matches
        // none of them.
        if (v == super.mBtnOk && verifySmsInput()) {
            Log.d("belrerix_debug", "Show QR And Wait Scan");
            // In this flow the SMS code goes to the QR request in place of a password.
            String shortMsg = super.getSms();
            int userID = getPreferredAuthUserID();
            final Certificate operatingCert = getOperatingCert();
            Handler handler = mHandler;
            // Requests the fingerprint-binding QR with the SMS code, user id and operating cert.
            // The callback below handles the reply.
            loginHelper.requestFingerprintBindingQr(mActivity, operatingCert, shortMsg, userID, handler, new ThreadCallback() {
            @Override
            public void onFinished() {
                // The password box is disabled while the request runs. onResult re-enables it
                // before any check.
                mEditPwd.setEnabled(false);
                showContentText("\u6b63\u5728\u8bf7\u6c42\u4e8c\u7ef4\u7801\uff0c\u8bf7\u7a0d\u5019...");
            }

            @Override
            public void onResult(boolean secured, Object obj) {
                final CKServiceQR qrCode = (CKServiceQR) obj;
                mEditPwd.setEnabled(true);
                // A false secured flag shows the shutdown request and ends here.
                if (!secured) {
                    showRequestShutDownMsg();
                    return;
                }
                // No QR despite a true secured flag: show the last presenter error for the
                // operating cert, add a short toast, and stop.
                if (qrCode == null) {
                    showErrorMessage(loginHelper.getLastError(), operatingCert);
                    Toast.makeText(mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    return;
                }
                showContentText("\u8bf7\u626b\u4e8c\u7ef4\u7801");
                final String picBase64 = qrCode.getQrCodeBase64();
                // expire becomes the countdown start; for example, 120 sets remainingSeconds to
                // 120.
                final int expire = qrCode.getQrCodeExpireDate();
                // Image decoding runs as a background task. The listener receives the Bitmap, or
                // null.
                ContextThreadAgent downloadAgent = new ContextThreadAgent(mActivity);
                downloadAgent.setListener(new ThreadCallback() {
                    @Override
                    public void onFinished() {
                        showContentText("\u6b63\u5728\u89e3\u7801\uff0c\u8bf7\u7a0d\u5019...");
                    }

                    @Override
                    public void onResult(boolean secured, Object obj) {
                        Bitmap bitmap = (Bitmap) obj;
                        showContentText("\u5b8c\u6210\u89e3\u7801");
                        // A null bitmap, which BitmapFactory returns for undecodable bytes, is
                        // logged and reported with an error text instead of showing the dialog.
                        if (bitmap != null) {
                            // Here the bitmap is set before the dialog is shown. The countdown
                            // then begins from the QR expiry.
                            qrDialog.setQrBitmap(bitmap);
                            qrDialog.dialog.show();
                            qrDialog.remainingSeconds = expire;
                            qrDialog.startCountdown();
                        } else {
                            Log.e("belrerix_debug", "Decode Bitmap fail");
                            showErrorMessage("\u56fe\u7247\u89e3\u5bc6\u5931\u8d25");
                        }
                    }
                });
                downloadAgent.execute(new BackgroundTask() {
                    @Override
                    public Object doInBackground() {
                        // Base64.decode throws IllegalArgumentException on malformed input rather
                        // than returning null.
                        byte[] bimapDecoded = Base64.decode(picBase64, Base64.NO_WRAP);
                        return BitmapFactory.decodeByteArray(bimapDecoded, 0, bimapDecoded.length);
                    }
                });

                // Started right after the decode task is queued, so the verdict wait runs
                // alongside decoding. It receives the QR's identity string.
                String uniqueID = qrCode.getQrCodeIdentity();
                loginHelper.parseCertificate(mActivity, uniqueID, mHandler, new ThreadCallback() {
                    @Override
                    public void onFinished() {
                        // This onFinished disables the password box again. Only a null verdict
                        // re-enables it.
                        mEditPwd.setEnabled(false);
                        showContentText("\u7b49\u5f85\u5b8c\u6210\u626b\u7801...");
                    }

                    @Override
                    public void onResult(boolean secured, Object obj) {
                        // The verdict is a Boolean: true for bound, false for refused, and null
                        // when none came back.
                        Boolean bindRet = (Boolean) obj;
                        showContentText("\u64cd\u4f5c\u7ed3\u675f");
                        // The dialog closes on every outcome. A false secured flag shows the
                        // shutdown message, but with no return, so the verdict is still handled.
                        qrDialog.dismissDialog();
                        if (!secured) {
                            showRequestShutDownMsg();
                        }
                        if (bindRet != null) {
                            if (bindRet) {
                                Toast.makeText(mActivity, "\u7ed1\u5b9a\u6210\u529f", Toast.LENGTH_SHORT).show();
                                showErrorMessage("\u7ed1\u5b9a\u64cd\u4f5c\u6210\u529f");
                                // Success calls onDone and then exist, but only when a callback is
                                // set.
                                if (mBindingCallBack != null) {
                                    mBindingCallBack.onDone();
                                    exist();
                                }
                            } else {
                                showErrorMessage("\u7ed1\u5b9a\u64cd\u4f5c\u5931\u8d25");
                                Toast.makeText(mActivity, "\u7ed1\u5b9a\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                // Failure passes the presenter's last error to onError and then
                                // calls exist, again only when a callback is set.
                                if (mBindingCallBack != null) {
                                    mBindingCallBack.onError(loginHelper.getLastError());
                                    exist();
                                }
                            }
                        } else {
                            // A null verdict only re-enables the password box. No error is shown
                            // and the callback is not notified.
                            mEditPwd.setEnabled(true);
                        }
                    }
                });
            }
        });
            return;
        }

        // The send button needs a valid password. bindDevice asks for an SMS code and replies with
        // an Integer lifetime.
        if (v == super.mBtnSend && verifyPwdInput()) {
            Log.d("belrerix_debug", "Send SMS");
            String pwd = getPwd();
            int userID = getPreferredAuthUserID();
            final Certificate operatingCert = getOperatingCert();
            Handler handler = mHandler;

            loginHelper.bindDevice(mActivity, operatingCert, userID, pwd, handler, new ThreadCallback() {
                @Override
                public void onFinished() {
                    mEditPwd.setEnabled(false);
                    showContentText("\u6b63\u5728\u8bf7\u6c42\u53d1\u9001\u77ed\u4fe1\uff0c\u8bf7\u7a0d\u5019...");
                }

                @Override
                public void onResult(boolean secured, Object obj) {
                    // Lifetime of the sent code, or null when the request produced none.
                    Integer expireTime = (Integer) obj;
                    mEditPwd.setEnabled(true);
                    if (!secured) {
                        showRequestShutDownMsg();
                        return;
                    }
                    // Only a positive value counts as sent. For example, 60 calls
                    // disableSendBtnUntilTimeOut(60). A value of null, 0 or -1 instead shows the
                    // last error for the operating cert, plus a toast.
                    if ((expireTime != null) && (expireTime > 0)) {
                        showContentText("\u9a8c\u8bc1\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
                        disableSendBtnUntilTimeOut(expireTime);
                    } else {
                        showErrorMessage(loginHelper.getLastError(), operatingCert);
                        Toast.makeText(mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }
        // Reached only when neither earlier branch returned. It hides the password toggle and
        // opens the user picker for the operating cert.
        if(v == mTxtBtnSelectUser){
            showPWDBufToggleBtn(false);
            showUserSelectDialog(getOperatingCert());
        }
    }

    /**
     * Stores the cert that wakeUp reloads.
     */
    public void setBindingCert(Certificate cert) {
        mBindingCert = cert;
    }

    public void setBindingCallBack(ActionCallback callBack){
        mBindingCallBack = callBack;
    }

    /**
     * Timeout only dismisses the dialog and makes no loginHelper.cancel() call. Cancel dismisses
     * the dialog and then calls it.
     */
    private QrCodeViewHolder.QrScanListener qrDialogListener = new QrCodeViewHolder.QrScanListener() {
        @Override
        public void onTimeout() {
            qrDialog.dismissDialog();
        }

        @Override
        public void onCancel() {
            qrDialog.dismissDialog();
            loginHelper.cancel();
            Log.d("belrerix_debug", "User Click Cancel In QR Dialog");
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
