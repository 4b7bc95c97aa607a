/*
 * Parses the JSON of a version 1 cloud key QR code into the inherited AuthParams fields n, a, o
 * and u. All four keys must be present and non-null, or PkiException is thrown. A value that
 * getInt cannot convert throws JSONException instead.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.support.annotation.NonNull;

import net.belrerix.netcafingerprintauth.bean.AuthParams;
import net.belrerix.pki.PkiException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudKeyQRV1 extends AuthParams {
    public static CloudKeyQRV1 parseJson(@NonNull String qrCode) throws JSONException, PkiException {
        JSONObject json = new JSONObject(qrCode);
        CloudKeyQRV1 qr = new CloudKeyQRV1();
        // Every key is checked even after one fails, so setters for the keys that are present
        // still run before the throw.
        boolean correct = true;
        if (!json.has("n") || json.isNull("n")) {
            correct = false;
        } else {
            qr.setN(json.getString("n"));
        }
        if (!json.has("a") || json.isNull("a")) {
            correct = false;
        } else {
            qr.setA(json.getInt("a"));
        }
        if (!json.has("o") || json.isNull("o")) {
            correct = false;
        } else {
            qr.setO(json.getInt("o"));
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
}
