package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.thread.ContextThreadAgent;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.utility.ErrorMessage;

/**
 * Receives the QR requested after SMS verification and starts decoding it.
 */
final class CKRegisterFaceWithSms$2 implements ThreadCallback {
    final Certificate certificate;
    final CKRegisterFaceWithSms sms;

    CKRegisterFaceWithSms$2(CKRegisterFaceWithSms ckRegisterFaceWithSms, Certificate cert) {
        this.sms = ckRegisterFaceWithSms;
        this.certificate = cert;
    }

    @Override
    public void onFinished(){
        // The password field is disabled during the request. onResult re-enables it on every
        // outcome.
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
        if(ckqr == null) {
            ErrorMessage lastException = sms.faceHelper.getLastError();
            // Reports against the certificate read at click time.
            sms.showErrorMessage(lastException, this.certificate);
            Toast.makeText(sms.mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        // Decoding runs in a background task, and $3 then opens face capture.
        ContextThreadAgent agent = new ContextThreadAgent(sms.mActivity);
        agent.setListener(new CKRegisterFaceWithSms$3(sms));

        agent.execute(new CKRegisterFaceWithSms$4(sms, ckqr));
    }
}
