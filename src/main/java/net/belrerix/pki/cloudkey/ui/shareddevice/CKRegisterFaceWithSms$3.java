package net.belrerix.pki.cloudkey.ui.shareddevice;

import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;

/**
 * Takes the decoded QR and opens face capture with face selection enabled.
 */
final class CKRegisterFaceWithSms$3 implements ThreadCallback {
    final CKRegisterFaceWithSms sms;

    CKRegisterFaceWithSms$3(CKRegisterFaceWithSms ckRegisterFaceWithSms) {
        this.sms = ckRegisterFaceWithSms;
    }

    @Override
    public void onFinished() {
        this.sms.showContentText("\u6b63\u5728\u89e3\u7801\uff0c\u8bf7\u7a0d\u5019...");
    }

    @Override
    public void onResult(boolean isSuccess, Object output) {
        CloudKeyQRV2 qr = (CloudKeyQRV2) output;
        // Null comes from a JSON or PKI failure in $4. isSuccess is not consulted.
        if(qr == null) {
            this.sms.showErrorMessage("\u4e8c\u7ef4\u7801\u89e3\u6790\u5931\u8d25..");
            return;
        }

        TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(this.sms.mActivity);
        takeFacePicDialog.needFaceSelect = true;
        takeFacePicDialog.mFaceDetectCallBack = new CKRegisterFaceWithSms$3$1(this, takeFacePicDialog, qr);

        takeFacePicDialog.requestPermission();
    }
}
