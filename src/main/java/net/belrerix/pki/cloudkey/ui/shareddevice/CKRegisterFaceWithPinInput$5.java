package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Receives the binding QR requested by the OK button and starts decoding it.
 */
final class CKRegisterFaceWithPinInput$5 implements ThreadCallback {
    final Certificate certificate;
    final CKRegisterFaceWithPinInput input;

    CKRegisterFaceWithPinInput$5(CKRegisterFaceWithPinInput input, Certificate cert) {
        this.input = input;
        this.certificate = cert;
    }

    @Override
    public void onFinished(){
        // The password field stays disabled while the request runs. onResult re-enables it on
        // every outcome.
        this.input.mEditPwd.setEnabled(false);
        this.input.showContentText("\u6b63\u5728\u83b7\u53d6\u4e8c\u7ef4\u7801\uff0c\u8bf7\u7a0d\u5019...");
    }

    @Override
    public void onResult(boolean success, Object output) {
        CKServiceQR ckqr = (CKServiceQR) output;
        this.input.mEditPwd.setEnabled(true);
        // A failed request returns here.
        if(!success) {
            CKRegisterFaceWithPinInput.showRequestShutDownMsg();
            return;
        }
        if(ckqr == null) {
            ErrorMessage lastException = this.input.faceHelper.getLastError();
            // Reports against the certificate captured at click time.
            this.input.showErrorMessage(lastException, this.certificate);
            Toast.makeText(this.input.mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        // Decoding runs as a background task, and $3 receives its result.
        ContextThreadAgent agent = new ContextThreadAgent(this.input.mActivity);
        agent.setListener(new CKRegisterFaceWithPinInput$3(this.input));

        agent.execute(new CKRegisterFaceWithPinInput$4(this.input, ckqr));
    }
}
