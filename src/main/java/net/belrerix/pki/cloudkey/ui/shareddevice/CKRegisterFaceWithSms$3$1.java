package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.graphics.Bitmap;

import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.ui.facelogin.FaceDetectCallback;
import net.belrerix.pki.cloudkey.ui.facelogin.TakeFacePicDialog;
import net.belrerix.pki.cloudkey.ui.widget.WaitDialog;

/**
 * Uploads the detected face with the QR's q and u values.
 */
final class CKRegisterFaceWithSms$3$1 implements FaceDetectCallback {
    final CKRegisterFaceWithSms$3 parent;
    final TakeFacePicDialog dialog;
    final CloudKeyQRV2 qrv;

    CKRegisterFaceWithSms$3$1(CKRegisterFaceWithSms$3 parent, TakeFacePicDialog takeFacePicDialog,
                              CloudKeyQRV2 qr) {
        this.parent = parent;
        this.dialog = takeFacePicDialog;
        this.qrv = qr;
    }

    @Override
    public void onFaceDetected(Bitmap faceImage) {
        dialog.dismiss();    //提交图片
        final WaitDialog faceLoginWaitDialog = WaitDialog.newInstance(parent.sms.mActivity);
        // getOperatingCert() is read at upload time. If the user was changed after the QR request,
        // this certificate can differ from the one used there.
        parent.sms.faceHelper.uploadSignImage(parent.sms.mActivity, qrv.getQ(), qrv.getU(),
                faceImage, parent.sms.getOperatingCert(), new CKRegisterFaceWithSms$5(parent.sms, faceLoginWaitDialog));
    }
}
