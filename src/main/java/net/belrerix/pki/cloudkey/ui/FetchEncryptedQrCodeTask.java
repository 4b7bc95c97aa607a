/*
 * Produces a QR payload for a piece of plain data: the data's UTF-8 bytes are hashed to hex, the
 * hash is passed to createQrCode, and the returned Base64 image is decoded into a bitmap, read as
 * a QR code and parsed as JSON into a CloudKeyQRV2. A null service reply, an unreadable QR code or
 * a caught exception all yield null.
 */
package net.belrerix.pki.cloudkey.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.model.pojo.CKServiceQR;
import net.belrerix.pki.cloudkey.model.pojo.CloudKeyQRV2;
import net.belrerix.pki.cloudkey.thread.BackgroundTask;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.QrCodeDecoder;

import org.json.JSONException;

final class FetchEncryptedQrCodeTask extends BackgroundTask {
    final CloudKeyTasks tasks;
    final String data;
    final Integer type;
    final Certificate certificate;
    final Handler handler;

    FetchEncryptedQrCodeTask(CloudKeyTasks self, String data, Integer type, Certificate certificate) {
        tasks = self;
        this.data = data;
        this.type = type;
        this.certificate = certificate;
        handler = null;
    }

    private CloudKeyQRV2 fetch() {
        CloudKeyQRV2 qr = null;
        try {
            // getBytes with a charset name declares UnsupportedEncodingException, hence the third
            // catch below.
            String hash = DeviceInfoUtil.computeHashHex(data.getBytes("utf-8"));
            CKServiceQR ciQr = tasks.cloudKeyService.createQrCode(type, hash, certificate, handler);
            if (null == ciQr) return qr;
            byte[] arr = Base64.decode(ciQr.getQrCodeBase64(), Base64.NO_WRAP);
            Bitmap bmp = BitmapFactory.decodeByteArray(arr, 0, arr.length);
            String arg = QrCodeDecoder.decode(bmp);
            if (null != arg) {
                qr = CloudKeyQRV2.parseJson(arg.substring(arg.indexOf("://") + 3));
            }
        }
        catch (PkiException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return qr;
    }

    @Override
    public final Object doInBackground() {
        return fetch();
    }
}
