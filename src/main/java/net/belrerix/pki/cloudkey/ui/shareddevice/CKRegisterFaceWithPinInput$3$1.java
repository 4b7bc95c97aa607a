package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.graphics.Bitmap;

import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;

/**
 * Uploads the captured face together with the QR's q and u values, under the binding certificate.
 */
final class CKRegisterFaceWithPinInput$3$1 implements FaceDetectCallback {
    final CKRegisterFaceWithPinInput$3 parent;
    final TakeFacePicDialog dialog;
    final CloudKeyQRV2 qrv;

    CKRegisterFaceWithPinInput$3$1(CKRegisterFaceWithPinInput$3 parent, TakeFacePicDialog takeFacePicDialog,
                                   CloudKeyQRV2 qr) {
        this.parent = parent;
        this.dialog = takeFacePicDialog;
        this.qrv = qr;
    }

    @Override
    public void onFaceDetected(Bitmap faceImage) {
        // The capture dialog is closed before the upload starts. The upload callback then shows
        // its own wait dialog.
        dialog.dismiss();    //提交图片
        final WaitDialog faceLoginWaitDialog = WaitDialog.newInstance(parent.input.mActivity);
        parent.input.faceHelper.uploadSignImage(parent.input.mActivity, qrv.getQ(), qrv.getU(),
                faceImage, parent.input.mBindingCert, new CKRegisterFaceWithPinInput$2(parent.input, faceLoginWaitDialog));
    }
}
