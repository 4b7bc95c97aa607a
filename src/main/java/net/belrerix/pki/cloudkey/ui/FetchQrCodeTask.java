/*
 * Refreshes a user's QR code through the cloud key service and turns it into a CloudKeyQRV2: the
 * Base64 image in the reply is decoded to a bitmap, read by QrCodeDecoder, and the text after the
 * scheme separator is parsed as JSON. A null reply, an undecodable code or a caught PkiException
 * or JSONException returns null to the callback.
 */
package net.belrerix.pki.cloudkey.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.utility.QrCodeDecoder;

import org.json.JSONException;

final class FetchQrCodeTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final Integer type;
    final String userId;
    final Certificate certificate;
    final Handler handler;

    FetchQrCodeTask(CloudKeyTasks self, Integer type, String userId, Certificate certificate) {
        tasks = self;
        this.type = type;
        this.userId = userId;
        this.certificate = certificate;
        handler = null;
    }

    private CloudKeyQRV2 fetch() {
        CloudKeyQRV2 qr = null;
        try {
            CKServiceQR ciQr = tasks.cloudKeyService.refreshQrCode(type, userId, certificate, handler);
            // qr is still null here, so a missing reply ends the task with null.
            if (null == ciQr) return qr;
            byte[] arr = Base64.decode(ciQr.getQrCodeBase64(), Base64.NO_WRAP);
            Bitmap bmp = BitmapFactory.decodeByteArray(arr, 0, arr.length);
            String arg = QrCodeDecoder.decode(bmp);
            if (null != arg) {
                // Same "://" trimming as the encrypted variant: the JSON must follow the first
                // occurrence of the separator.
                qr = CloudKeyQRV2.parseJson(arg.substring(arg.indexOf("://") + 3));
            }
        }
        catch (PkiException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return qr;
    }

    @Override
    public final Object doInBackground() {
        return fetch();
    }
}
