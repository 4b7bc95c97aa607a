/*
 * Reads version 2 cloud key QR codes from JSON text through parseJson or from image bytes through
 * parseQRImgData. The image path decodes the bitmap with QrCodeDecoder and splits the text at
 * "://". It requires a scheme beginning "netcack" and a payload wrapped in braces, then parses the
 * payload and sets isAuth when the scheme is exactly "netcack1". parseJson requires q, l and u,
 * and leaves isAuth false.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import net.belrerix.pki.PkiException;
import net.belrerix.pki.cloudkey.utility.QrCodeDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudKeyQRV2 {
    private boolean isAuth;
    private int l;
    private String q;
    private String scheme;
    private String u;

    public static CloudKeyQRV2 parseJson(@NonNull String qrCode) throws JSONException, PkiException {
        JSONObject json = new JSONObject(qrCode);
        CloudKeyQRV2 qr = new CloudKeyQRV2();
        // Every key is checked even after one fails, so present values are still set before
        // PkiException is thrown.
        boolean correct = true;
        if (!json.has("q") || json.isNull("q")) {
            correct = false;
        } else {
            qr.setQ(json.getString("q"));
        }
        if (!json.has("l") || json.isNull("l")) {
            correct = false;
        } else {
            qr.setL(json.getInt("l"));
        }
        if (!json.has("u") || json.isNull("u")) {
            correct = false;
        } else {
            qr.setU(json.getString("u"));
        }
        if (correct) {
            return qr;
        }
        throw new PkiException("Incomplete Data");
    }

    public int getL() {
        return this.l;
    }

    public String getQ() {
        return this.q;
    }

    public String getU() {
        return this.u;
    }

    public boolean isAuth() {
        return this.isAuth;
    }

    public void setAuth(boolean auth) {
        this.isAuth = auth;
    }

    public void setL(int l) {
        this.l = l;
    }

    public void setQ(String q) {
        this.q = q;
    }

    public void setU(String u) {
        this.u = u;
    }

    public static CloudKeyQRV2 parseQRImgData(byte[] imgData) throws JSONException, PkiException {
        String rawString = QrCodeDecoder.decode(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
        // A decoder result of null becomes a PkiException here instead of failing later at
        // indexOf.
        if (rawString == null) {
            throw new PkiException("解析二维码图片失败");
        }
        int len = rawString.indexOf("://");
        if (len < 0) {
            throw new PkiException("二维码格式有误");
        }
        String scheme = rawString.substring(0, len);
        String qrData = rawString.substring(len + 3);
        // This is a prefix test, so a scheme such as "netcack2" passes here and ends with isAuth
        // false.
        if (!scheme.startsWith("netcack")) {
            throw new PkiException("不支持的二维码");
        } else if (!qrData.startsWith("{") || !qrData.endsWith("}")) {
            throw new PkiException("不支持的二维码");
        } else {
            CloudKeyQRV2 cloudKeyQRV2 = parseJson(qrData);
            // TextUtils.equals compares the whole string, so only the exact scheme "netcack1" sets
            // isAuth to true.
            cloudKeyQRV2.setAuth(TextUtils.equals(scheme, "netcack1"));
            return cloudKeyQRV2;
        }
    }
}
