package net.belrerix.pki.cloudkey.ui.shareddevice;

import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Handles the face image upload result. The output is cast straight to Boolean, so it must be a
 * Boolean or null.
 */
final class CKRegisterFaceWithPinInput$2 implements ThreadCallback {
    final CKRegisterFaceWithPinInput input;
    final WaitDialog dialog;

    CKRegisterFaceWithPinInput$2(CKRegisterFaceWithPinInput input, WaitDialog dialog) {
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onFinished() {
        // onFinished runs before onResult in this flow. It opens the wait dialog that onResult
        // closes.
        dialog.showWaitDialog("\u63d0\u793a", "\u6b63\u5728\u8fdb\u884c\u540e\u53f0\u5904\u7406...");
    }

    @Override
    public void onResult(boolean success, Object output) {
        Boolean result = (Boolean)output;
        dialog.dismissWaitDialog();
        // If success is false, nothing is shown. Only a finished call with a false or null result
        // shows the presenter's last error.
        if(success) {
            if (result != null && result) {
                // Precondition: setBindingCallBack has been called.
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
