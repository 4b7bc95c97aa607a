package net.belrerix.pki.cloudkey.ui.shareddevice;

import android.util.Base64;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;

import org.json.JSONException;

/**
 * Decodes the base64 QR payload into a CloudKeyQRV2 inside a background task.
 */
final class CKRegisterFaceWithSms$4 extends BackgroundTask {
    final CKServiceQR qr;
    final CKRegisterFaceWithSms sms;

    CKRegisterFaceWithSms$4(CKRegisterFaceWithSms ckRegisterFaceWithSms, CKServiceQR ckqr) {
        this.sms = ckRegisterFaceWithSms;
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
        // Any JSON or PKI parse failure ends here as null, which the listener reports as a decode
        // failure.
        return null;
    }
}
