package net.belrerix.pki.cloudkey.ui.shareddevice;

import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.ThreadCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;

/**
 * Receives the decoded QR from the background task and opens face capture.
 */
final class CKRegisterFaceWithPinInput$3 implements ThreadCallback {
    final CKRegisterFaceWithPinInput input;

    CKRegisterFaceWithPinInput$3(CKRegisterFaceWithPinInput input) {
        this.input = input;
    }

    @Override
    public void onFinished() {
        input.showContentText("\u6b63\u5728\u89e3\u7801\uff0c\u8bf7\u7a0d\u5019...");
    }

    @Override
    public void onResult(boolean isSuccess, Object output) {
        CloudKeyQRV2 qr = (CloudKeyQRV2) output;
        // Null means the background decode hit a JSON or PKI exception. isSuccess is not
        // consulted.
        if (qr == null) {
            input.showErrorMessage("\u4e8c\u7ef4\u7801\u89e3\u6790\u5931\u8d25..");
            return;
        }

        TakeFacePicDialog takeFacePicDialog = TakeFacePicDialog.newInstance(input.mActivity);
        takeFacePicDialog.needFaceSelect = true;
        takeFacePicDialog.mFaceDetectCallBack = new CKRegisterFaceWithPinInput$3$1(this, takeFacePicDialog, qr);

        // The flag and callback are both set before requestPermission(), so the callback is in
        // place when a face is reported.
        takeFacePicDialog.requestPermission();
    }
}
