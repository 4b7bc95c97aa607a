/*
 * Registers a face image for a bound certificate once the user confirms the user and enters the
 * certificate password. The OK button asks the presenter for a binding QR. The QR payload is
 * Base64-decoded and parsed on a background task, a face is captured, and the image is uploaded
 * with two values taken from the parsed QR. Each step passes its result to the next through a
 * small static callback class that holds a reference back to this view holder: BindingQrCallback,
 * then QrDecodeTask with QrDecodedCallback, then FaceCapturedCallback, then FaceUploadCallback.
 * mBindingCert must be set before OK is pressed, and mBindingCallBack before an upload succeeds,
 * because both are read directly.
 */
package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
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
import net.belrerix.pki.cloudkey.ui.BasePinInputViewHolder;
import net.belrerix.pki.cloudkey.ui.DeviceBindingPresenter;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.AppPrefs;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

import org.json.JSONException;

/**
 * Registers a face image after the certificate password has been verified.
 */
public final class CKRegisterFaceWithPinInput extends BasePinInputViewHolder{

    /**
     * Presenter shared by every callback below. It issues the QR and upload requests, and the
     * failure branches read its getLastError.
     */
    DeviceBindingPresenter faceHelper;
    public ActionCallback mBindingCallBack;
    /**
     * Certificate this flow registers for. It is used for the QR request, the user display in
     * wakeUp, the user chooser and the face upload.
     */
    public Certificate mBindingCert;

    public void setBindingCallBack(ActionCallback bindingCallBack) {
        this.mBindingCallBack = bindingCallBack;
    }

    public void setBindingCert(Certificate cert){
        this.mBindingCert = cert;
    }

    /**
     * Falls back to mBindingCert only when the base holder has no operating certificate. In that
     * case it hides the password-buffer toggle and loads user data from that certificate;
     * otherwise the current state is kept.
     */
    public void wakeUp(){    //激活登录方式
        Certificate openingCert = getOperatingCert();
        if(openingCert == null) {
            super.showPWDBufToggleBtn(false);
            super.refreshUserDataByCert(mBindingCert, null);
        }
    }

    /**
     * Empty here, so the calls to it after a successful upload and after back press have no effect
     * of their own.
     */
    @Override
    public void exist(){
    }

    /**
     * Calls ModelManager.init, sets the prompt text and creates the presenter before the click
     * listener is attached.
     */
    public CKRegisterFaceWithPinInput(@NonNull AppCompatActivity activity, @NonNull View rootview) throws Exception {
        super(activity, rootview);
        Activity mActivity = this.mActivity;
        ModelManager.init();
        int theme = AppPrefs.getThemeId(this.mActivity);
        Dialog dialog = new Dialog(mActivity, theme);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.qr_dialog);
        dialog.setOwnerActivity(this.mActivity);
        super.showContentText("\u8bf7\u786e\u8ba4\u767b\u9646\u8bc1\u4e66\u7528\u6237\u540d\uff0c\u5e76\u8f93\u5165\u8bc1\u4e66\u5bc6\u7801");
        faceHelper = new DeviceBindingPresenter();
        // clickListener comes from a field initializer, which Java runs right after super returns,
        // so it is already non-null here.
        super.setButtonsOnClickListener(clickListener);
    }

    /*--------------------------------------------事件监听-----------------------------------------*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request only runs when verifyInput passes. It uses mBindingCert, and the same
            // certificate goes to BindingQrCallback so that its error display refers to it.
            if (v == mBtnOk && verifyInput()) {  //确认按钮
                final String pwd = getPwd();
                final Certificate cert = mBindingCert;
                int preferredAuthUserID = getPreferredAuthUserID();
                faceHelper.requestBindingQr(mActivity, cert, pwd, preferredAuthUserID, mHandler,
                        new BindingQrCallback(CKRegisterFaceWithPinInput.this, cert));
            }

            // Opens the user chooser scoped to mBindingCert, hiding the password-buffer toggle
            // first.
            if (v == mTxtBtnSelectUser) {
                showPWDBufToggleBtn(false);
                showUserSelectDialog(mBindingCert);
            }
        }
    };


    /**
     * Cancels the presenter's pending work and, when a binding callback is set, reports a
     * user-cancel error, so the caller learns the flow ended without registration.
     */
    @Override
    public void onBackPress() {
        super.onBackPress();
        faceHelper.cancel();
        if(mBindingCallBack != null)
            mBindingCallBack.onError(ErrorMessage.genLocalErrorMessage(BelrerixCloudKeyConstant.BELRERIX_CLOUD_KEY_USER_CANCEL));
        exist();
    }

    /**
     * Handles the binding QR reply. onFinished disables the password field and shows a waiting
     * prompt, and onResult enables the field again before looking at the result.
     */
    static final class BindingQrCallback implements ThreadCallback {
        final Certificate certificate;
        final CKRegisterFaceWithPinInput input;

        BindingQrCallback(CKRegisterFaceWithPinInput input, Certificate cert) {
            this.input = input;
            this.certificate = cert;
        }

        @Override
        public void onFinished(){
            this.input.mEditPwd.setEnabled(false);
            this.input.showContentText("\u6b63\u5728\u83b7\u53d6\u4e8c\u7ef4\u7801\uff0c\u8bf7\u7a0d\u5019...");
        }

        @Override
        public void onResult(boolean success, Object output) {
            // The cast runs before any check; a null output casts without error, so a failed or
            // empty reply does not throw here.
            CKServiceQR ckqr = (CKServiceQR) output;
            this.input.mEditPwd.setEnabled(true);
            // A failed request returns here.
            if(!success) {
                CKRegisterFaceWithPinInput.showRequestShutDownMsg();
                return;
            }
            // A successful call with no QR means the presenter recorded an error. That error is
            // shown against the certificate and a short toast follows.
            if(ckqr == null) {
                ErrorMessage lastException = this.input.faceHelper.getLastError();
                this.input.showErrorMessage(lastException, this.certificate);
                Toast.makeText(this.input.mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            }

            // Decoding runs as a background task, and QrDecodedCallback receives its result.
            ContextThreadAgent agent = new ContextThreadAgent(this.input.mActivity);
            agent.setListener(new QrDecodedCallback(this.input));

            // The listener is attached before execute, so QrDecodedCallback is in place when the
            // task's result arrives.
            agent.execute(new QrDecodeTask(this.input, ckqr));
        }
    }

    /**
     * Runs off the UI thread. It decodes the QR payload as unwrapped Base64 and parses the bytes
     * into a CloudKeyQRV2.
     */
    static final class QrDecodeTask extends BackgroundTask {
        final CKServiceQR qr;
        final CKRegisterFaceWithPinInput input;

        QrDecodeTask(CKRegisterFaceWithPinInput input, CKServiceQR ckqr) {
            this.input = input;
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
            // JSON and PKI parse failures are only logged, so null is the one failure signal that
            // QrDecodedCallback checks.
            return null;
        }
    }

    static final class QrDecodedCallback implements ThreadCallback {
        final CKRegisterFaceWithPinInput input;

        QrDecodedCallback(CKRegisterFaceWithPinInput input) {
            this.input = input;
        }

        @Override
        public void onFinished() {
            input.showContentText("\u6b63\u5728\u89e3\u7801\uff0c\u8bf7\u7a0d\u5019...");
        }

        @Override
        public void onResult(boolean isSuccess, Object output) {
            // isSuccess is not read. A null result, which comes from a parse failure, shows a
            // parse error and ends the flow.
            CloudKeyQRV2 qr = (CloudKeyQRV2) output;
            if (qr == null) {
                input.showErrorMessage("\u4e8c\u7ef4\u7801\u89e3\u6790\u5931\u8d25..");
                return;
            }

            // needFaceSelect and the detect callback are set before requestPermission, so the
            // capture that follows reports to FaceCapturedCallback together with the decoded QR.
            TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(input.mActivity);
            takeFacePicDialog.needFaceSelect = true;
            takeFacePicDialog.mFaceDetectCallBack = new FaceCapturedCallback(this, takeFacePicDialog, qr);

            takeFacePicDialog.requestPermission();
        }
    }

    /**
     * Holds the parent callback to reach the view holder, the capture dialog to dismiss, and the
     * decoded QR whose getQ and getU values go into the upload.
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
            // Capture is dismissed first, then the face is uploaded with mBindingCert. The
            // WaitDialog is created here but shown only by FaceUploadCallback.onFinished.
            dialog.dismiss();    //提交图片
            final WaitDialog faceLoginWaitDialog = WaitDialog.newInstance(parent.input.mActivity);
            parent.input.faceHelper.uploadSignImage(parent.input.mActivity, qrv.getQ(), qrv.getU(),
                    faceImage, parent.input.mBindingCert, new FaceUploadCallback(parent.input, faceLoginWaitDialog));
        }
    }

    /**
     * Final step. onFinished shows the wait dialog and onResult dismisses it before checking the
     * outcome.
     */
    static final class FaceUploadCallback implements ThreadCallback {
        final CKRegisterFaceWithPinInput input;
        final WaitDialog dialog;

        FaceUploadCallback(CKRegisterFaceWithPinInput input, WaitDialog dialog) {
            this.input = input;
            this.dialog = dialog;
        }

        @Override
        public void onFinished() {
            dialog.showWaitDialog("\u63d0\u793a", "\u6b63\u5728\u8fdb\u884c\u540e\u53f0\u5904\u7406...");
        }

        @Override
        public void onResult(boolean success, Object output) {
            Boolean result = (Boolean)output;
            dialog.dismissWaitDialog();
            // When success is false nothing more is shown. When it is true, only a non-null true
            // result counts as registered; a null or false result shows the presenter's last error
            // as text.
            if(success) {
                if (result != null && result) {
                    // onDone tells the caller, set through setBindingCallBack, that registration
                    // finished.
                    this.input.mBindingCallBack.onDone();
                    this.input.exist();
                } else {
                    ErrorMessage ck_error = input.faceHelper.getLastError();
                    String errorTip = ErrorMessage.getErrorMsg(ck_error);
                    this.input.showErrorMessage(errorTip);
                }
            }
        }
    }
}
