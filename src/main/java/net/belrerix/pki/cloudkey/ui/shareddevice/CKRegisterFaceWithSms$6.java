package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.widget.Toast;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;

/**
 * Handles the SMS send request. The output is an Integer count of seconds, passed on to the send
 * button timeout.
 */
final class CKRegisterFaceWithSms$6 implements ThreadCallback {
    final Certificate certificate;
    final CKRegisterFaceWithSms sms;

    CKRegisterFaceWithSms$6(CKRegisterFaceWithSms ckRegisterFaceWithSms, Certificate cert) {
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
        Integer seconds = (Integer) output;
        this.sms.mEditPwd.setEnabled(true);
        // The shutdown message ends the handler, and the seconds check does not run.
        if (!success) {
            CKRegisterFaceWithSms.showRequestShutDownMsg();
            return;
        }
        // Only a positive count means the SMS was sent. Null or 0 takes the error branch. For
        // example, an output of 60 becomes a 60-second send button timeout.
        if (seconds != null && seconds > 0) {
            this.sms.showContentText("\u9a8c\u8bc1\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
            this.sms.disableSendBtnUntilTimeOut(seconds);
        } else {
            this.sms.showErrorMessage(this.sms.faceHelper.getLastError(), this.certificate);
            Toast.makeText(this.sms.mActivity, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }
}
