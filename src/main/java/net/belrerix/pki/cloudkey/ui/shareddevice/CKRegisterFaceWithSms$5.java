package net.belrerix.pki.cloudkey.ui.shareddevice;

import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Handles the upload result. The output is cast straight to Boolean, so it must be a Boolean or
 * null.
 */
final class CKRegisterFaceWithSms$5 implements ThreadCallback {
    final WaitDialog dialog;
    final CKRegisterFaceWithSms sms;

    CKRegisterFaceWithSms$5(CKRegisterFaceWithSms ckRegisterFaceWithSms, WaitDialog faceLoginWaitDialog) {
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
        // If success is false, nothing is shown. Only a finished call with a false or null result
        // shows the last error.
        if(success) {
            if (result != null && result) {
                // Precondition: setBindingCallBack has been called.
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
