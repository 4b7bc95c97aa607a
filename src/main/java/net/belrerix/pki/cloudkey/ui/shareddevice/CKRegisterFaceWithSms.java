/*
 * Registers a face image for the operating certificate after SMS verification. The Send button
 * checks the password and asks the presenter's bindDevice to send an SMS, and SmsSendCallback then
 * locks Send for the returned number of seconds. The OK button checks the SMS code and requests a
 * binding QR. BindingQrCallback has QrDecodeTask decode and parse the QR in the background,
 * QrDecodedCallback opens face capture, FaceCapturedCallback uploads the face, and
 * FaceUploadCallback reports the outcome. Each request reads getOperatingCert at the moment it
 * runs. All callbacks share faceHelper and read its last error when they fail.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.R;
import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConstant;
import net.belrerix.pki.cloudkey.model.mgr.ModelManager;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.ActionCallback;
import net.belrerix.pki.cloudkey.ui.BaseSmsViewHolder;
import net.belrerix.pki.cloudkey.ui.DeviceBindingPresenter;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

import org.json.JSONException;

/**
 * Registers a face image after SMS verification.
 */
public final class CKRegisterFaceWithSms extends BaseSmsViewHolder {

    /**
     * Presenter shared by all the callbacks below; the failure branches read getLastError from it.
     */
    DeviceBindingPresenter faceHelper;
    public ActionCallback mBindingCallBack;
    /**
     * Set through setBindingCert but read only in wakeUp, as the certificate whose user data is
     * shown when no operating certificate exists. The requests use getOperatingCert instead.
     */
    public Certificate mBindingCert;

    public void setBindingCallBack(ActionCallback bindingCallBack) {
        this.mBindingCallBack = bindingCallBack;
    }

    public void setBindingCert(Certificate mOperatingCert){
        this.mBindingCert = mOperatingCert;
    }

    /**
     * Loads user data from mBindingCert only when the base holder has no operating certificate
     * yet.
     */
    public void wakeUp(){    //激活登录方式
        Certificate openingCert = getOperatingCert();
        if(openingCert == null) {
            super.refreshUserDataByCert(mBindingCert, null);
        }
    }

    /**
     * Empty here, so the calls after a successful upload and after back press do nothing of their
     * own.
     */
    @Override
    public void exist(){
    }

    /**
     * Reassigns mActivity and mRootView after super, hides the password-buffer toggle and attaches
     * clickListener, which its field initializer has already set. The presenter is created last,
     * still inside the constructor, so it exists before any click handler runs.
     */
    public CKRegisterFaceWithSms(AppCompatActivity activity, View rootview) throws Exception {
        super(activity, rootview);
        mActivity = activity;
        mRootView = rootview;

        Activity mActivity = this.mActivity;
        ModelManager.init();
        int theme = AppPrefs.getThemeId(this.mActivity);
        Dialog dialog = new Dialog(mActivity, theme);
        dialog.requestWindowFeature(1);
        dialog.setOwnerActivity(this.mActivity);
        dialog.setContentView(R.layout.qr_dialog);

        super.showPWDBufToggleBtn(false);
        super.setOnClickListener(clickListener);

        faceHelper = new DeviceBindingPresenter();
    }

    /*------------------------------------------事件监听---------------------------------------------*/

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("belrerix_debug", "Btn Click ");
            // OK path, which runs only when verifySmsInput passes. The SMS code, the operating
            // certificate and the preferred auth user ID go to requestFingerprintBindingQr, and
            // the reply goes to BindingQrCallback.
            if (v == mBtnOk && verifySmsInput()) {  //确认按钮
                Log.d("belrerix_debug", "Show QR And Wait Scan");
                String sms = getSms();
                final Certificate cert = getOperatingCert();
                final int preferredAuthUserID = getPreferredAuthUserID();
                faceHelper.requestFingerprintBindingQr(mActivity, cert, sms, preferredAuthUserID, mHandler,
                        new BindingQrCallback(CKRegisterFaceWithSms.this, cert));
            }

            else if(v == mBtnSend && verifyPwdInput()){
                    // Send path, which runs only when verifyPwdInput passes. The password and
                    // certificate go to bindDevice, and SmsSendCallback handles the countdown that
                    // follows.
                    Log.d("belrerix_debug", "Send SMS");
                    final String pwd = getPwd();
                    final Certificate cert = getOperatingCert();
                    int preferredAuthUserID = getPreferredAuthUserID();
                    faceHelper.bindDevice(mActivity, cert, preferredAuthUserID, pwd, mHandler,
                            new SmsSendCallback(CKRegisterFaceWithSms.this, cert));
            }

            else if (v == mTxtBtnSelectUser) {
                // Hides the password-buffer toggle, then offers the users for the current
                // operating certificate.
                showPWDBufToggleBtn(false);
                showUserSelectDialog(getOperatingCert());
            }
        }
    };

    /**
     * Reports a user-cancel error to the binding callback when one is set. The presenter is
     * cancelled after the empty exist call.
     */
    @Override
    public void onBackPress() {
        super.onBackPress();
        if(mBindingCallBack != null)
            mBindingCallBack.onError(ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
        exist();
        faceHelper.cancel();
    }

    /**
     * Handles the SMS send reply, whose output is the number of seconds to wait before another
     * send is allowed.
     */
    static final class SmsSendCallback implements ThreadCallback {
        final Certificate certificate;
        final CKRegisterFaceWithSms sms;

        SmsSendCallback(CKRegisterFaceWithSms ckRegisterFaceWithSms, Certificate cert) {
            this.sms = ckRegisterFaceWithSms;
            this.certificate = cert;
        }

        @Override
        public void onFinished(){
            this.sms.mEditPwd.setEnabled(false);
            this.sms.showContentText("\u6b63\u5728\u8bf7\u6c42\u53d1\u9001\u77ed\u4fe1\uff0c\u8bf7\u7a0d\u5019...");
        }

        @Override
        public void onResult(boolean success, Object output) {
            // Cast before any check; a null output passes the cast and is handled by the seconds
            // test below.
            Integer seconds = (Integer) output;
            this.sms.mEditPwd.setEnabled(true);
            // The shutdown message ends the handler, and the seconds check does not run.
            if (!success) {
                CKRegisterFaceWithSms.showRequestShutDownMsg();
                return;
            }
            // Example: a reply of 60 shows the sent prompt and disables Send for 60 seconds. A
            // null, zero or negative value is treated as failure and shows the last error against
            // the certificate, followed by a toast.
            if (seconds != null && seconds > 0) {
                this.sms.showContentText("\u9a8c\u8bc1\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
                this.sms.disableSendBtnUntilTimeOut(seconds);
            } else {
                this.sms.showErrorMessage(this.sms.faceHelper.getLastError(), this.certificate);
                Toast.makeText(this.sms.mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the binding QR reply. onFinished disables the password field and shows a waiting
     * prompt, and onResult enables the field again.
     */
    static final class BindingQrCallback implements ThreadCallback {
        final Certificate certificate;
        final CKRegisterFaceWithSms sms;

        BindingQrCallback(CKRegisterFaceWithSms ckRegisterFaceWithSms, Certificate cert) {
            this.sms = ckRegisterFaceWithSms;
            this.certificate = cert;
        }

        @Override
        public void onFinished(){
            sms.mEditPwd.setEnabled(false);
            sms.showContentText("\u6b63\u5728\u83b7\u53d6\u4e8c\u7ef4\u7801\uff0c\u8bf7\u7a0d\u5019...");
        }

        @Override
        public void onResult(boolean success, Object output) {
            CKServiceQR ckqr = (CKServiceQR) output;
            sms.mEditPwd.setEnabled(true);
            // The shutdown message ends the handler.
            if(!success) {
                CKRegisterFaceWithSms.showRequestShutDownMsg();
                return;
            }
            // A successful call without a QR shows the presenter's last error for the certificate,
            // followed by a short toast.
            if(ckqr == null) {
                ErrorMessage lastException = sms.faceHelper.getLastError();
                sms.showErrorMessage(lastException, this.certificate);
                Toast.makeText(sms.mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            }

            // Decoding runs in a background task, and QrDecodedCallback then opens face capture.
            ContextThreadAgent agent = new ContextThreadAgent(sms.mActivity);
            agent.setListener(new QrDecodedCallback(sms));

            // The listener was attached just before, so the decode result is delivered to
            // QrDecodedCallback.
            agent.execute(new QrDecodeTask(sms, ckqr));
        }
    }

    /**
     * Runs off the UI thread. It decodes the QR payload as unwrapped Base64 and parses the bytes
     * into a CloudKeyQRV2.
     */
    static final class QrDecodeTask extends BackgroundTask {
        final CKServiceQR qr;
        final CKRegisterFaceWithSms sms;

        QrDecodeTask(CKRegisterFaceWithSms ckRegisterFaceWithSms, CKServiceQR ckqr) {
            this.sms = ckRegisterFaceWithSms;
            qr = ckqr;
        }

        @Override
        public Object doInBackground() {
            byte[] data = Base64.decode(qr.getQrCodeBase64(), Base64.NO_WRAP);
            try {
                return CloudKeyQRV2.parseQRImgData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PkiException e) {
                e.printStackTrace();
            }
            // Parse failures above are only logged, so null is the single failure value the
            // listener sees.
            return null;
        }
    }

    static final class QrDecodedCallback implements ThreadCallback {
        final CKRegisterFaceWithSms sms;

        QrDecodedCallback(CKRegisterFaceWithSms ckRegisterFaceWithSms) {
            this.sms = ckRegisterFaceWithSms;
        }

        @Override
        public void onFinished() {
            // Shown while decoding; replaced by an error text if the parse fails.
            this.sms.showContentText("\u6b63\u5728\u89e3\u7801\uff0c\u8bf7\u7a0d\u5019...");
        }

        @Override
        public void onResult(boolean isSuccess, Object output) {
            CloudKeyQRV2 qr = (CloudKeyQRV2) output;
            // Null comes from a JSON or PKI failure in QrDecodeTask. isSuccess is not consulted.
            if(qr == null) {
                this.sms.showErrorMessage("\u4e8c\u7ef4\u7801\u89e3\u6790\u5931\u8d25..");
                return;
            }

            // needFaceSelect and the detect callback are set before requestPermission, so the
            // capture that follows reports to FaceCapturedCallback together with the parsed QR.
            TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(this.sms.mActivity);
            takeFacePicDialog.needFaceSelect = true;
            takeFacePicDialog.mFaceDetectCallBack = new FaceCapturedCallback(this, takeFacePicDialog, qr);

            takeFacePicDialog.requestPermission();
        }
    }

    /**
     * Holds the parent callback to reach the view holder, the capture dialog to dismiss, and the
     * parsed QR whose getQ and getU values go into the upload.
     */
    static final class FaceCapturedCallback implements FaceDetectCallback {
        final QrDecodedCallback parent;
        final TakeFacePicDialog dialog;
        final CloudKeyQRV2 qrv;

        FaceCapturedCallback(QrDecodedCallback parent, TakeFacePicDialog takeFacePicDialog,
                             CloudKeyQRV2 qr) {
            this.parent = parent;
            this.dialog = takeFacePicDialog;
            this.qrv = qr;
        }

        @Override
        public void onFaceDetected(Bitmap faceImage) {
            dialog.dismiss();    //提交图片
            final WaitDialog faceLoginWaitDialog = WaitDialog.newInstance(parent.sms.mActivity);
            // The certificate is read again from getOperatingCert when the face arrives, not taken
            // from the QR request. The WaitDialog is shown only later, in
            // FaceUploadCallback.onFinished.
            parent.sms.faceHelper.uploadSignImage(parent.sms.mActivity, qrv.getQ(), qrv.getU(),
                    faceImage, parent.sms.getOperatingCert(), new FaceUploadCallback(parent.sms, faceLoginWaitDialog));
        }
    }

    /**
     * Final step. onFinished shows the wait dialog and onResult dismisses it before checking the
     * outcome.
     */
    static final class FaceUploadCallback implements ThreadCallback {
        final WaitDialog dialog;
        final CKRegisterFaceWithSms sms;

        FaceUploadCallback(CKRegisterFaceWithSms ckRegisterFaceWithSms, WaitDialog faceLoginWaitDialog) {
            this.sms = ckRegisterFaceWithSms;
            this.dialog = faceLoginWaitDialog;
        }

        @Override
        public void onFinished() {
            this.dialog.showWaitDialog("\u63d0\u793a", "\u6b63\u5728\u8fdb\u884c\u540e\u53f0\u5904\u7406...");
        }

        @Override
        public void onResult(boolean success, Object output) {
            Boolean result = (Boolean)output;
            this.dialog.dismissWaitDialog();
            // When success is false nothing more is shown. When it is true, only a non-null true
            // result counts as registered; a null or false result shows the presenter's last error
            // as text.
            if(success) {
                if (result != null && result) {
                    // onDone tells the caller, set through setBindingCallBack, that registration
                    // finished.
                    this.sms.mBindingCallBack.onDone();
                    this.sms.exist();
                } else {
                    ErrorMessage ck_error = this.sms.faceHelper.getLastError();
                    String errorTip = ErrorMessage.getErrorMsg(ck_error);
                    this.sms.showErrorMessage(errorTip);
                }
            }
        }
    }
}
