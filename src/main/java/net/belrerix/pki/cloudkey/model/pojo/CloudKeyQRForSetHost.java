/*
 * Parses the JSON of a host-setting QR code into two URLs, one for the cloud key server and an
 * optional one for the e-sign server. Key "u" may be a single string or an array whose first and
 * second entries feed the two servers. Each string passes through transfer to expand a
 * one-character scheme prefix, then through addDefaultPort to add :443 or :80 when the host has no
 * port, before becoming a URL.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import net.belrerix.pki.PkiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudKeyQRForSetHost {
    private URL mCKUrl;
    private URL mESurl;

    public static CloudKeyQRForSetHost parseJson(@NonNull String qrCode) throws JSONException, PkiException {
        JSONObject json = new JSONObject(qrCode);
        CloudKeyQRForSetHost qr = new CloudKeyQRForSetHost();
        // Any non-null "u" counts as complete, even a value that is neither a string nor an array
        // and therefore sets no URL.
        boolean correct = false;
        if (!(!json.has("u") || json.isNull("u"))) {
            if (json.get("u") instanceof String) {
                qr.setCloudKeyServerUrl(json.getString("u"));
            } else if (json.get("u") instanceof JSONArray) {
                JSONArray jsonArray = json.getJSONArray("u");
                // An empty array makes get(0) throw JSONException, which reaches the caller.
                if (jsonArray.get(0) != null) {
                    qr.setCloudKeyServerUrl(jsonArray.getString(0));
                }
                if (jsonArray.length() > 1 && jsonArray.get(1) != null) {
                    qr.setESignServerUrl(jsonArray.getString(1));
                }
            }
            correct = true;
        }
        if (correct) {
            return qr;
        }
        // Reached only when "u" is absent or JSON null.
        throw new PkiException("Incomplete Data");
    }

    // '$' prefix stands for https://, '#' for http://
    private String transfer(String url) {
        // Computed before any check, so an empty url makes substring(1) throw
        // StringIndexOutOfBoundsException.
        String result = url.substring(1);
        // Any string starting with 'h' is treated as already carrying its scheme and returned
        // whole.
        if (url.charAt(0) == 'h') {
            return url;
        }
        if (url.charAt(0) == '$') {
            return "https://" + result;
        } else if (url.charAt(0) == '#') {
            return "http://" + result;
        } else {
            // Any other first character is dropped, not kept.
            return result;
        }
    }

    public URL getCKUrl() {
        return this.mCKUrl;
    }

    public URL getESurl() {
        return this.mESurl;
    }

    public void setCKUrl(URL CKUrl) {
        this.mCKUrl = CKUrl;
    }

    /**
     * A malformed result is only printed, leaving mCKUrl at its previous value, which is null on a
     * fresh instance.
     */
    public void setCloudKeyServerUrl(String cloudKeyServerUrl) {
        try {
            String result = transfer(cloudKeyServerUrl);
            if (result.startsWith("https://")) {
                result = addDefaultPort(result, ":443");
            }
            if (result.startsWith("http://")) {
                result = addDefaultPort(result, ":80");
            }
            this.mCKUrl = new URL(result);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as setCloudKeyServerUrl but writes mESurl, which also stays unchanged
     * on a MalformedURLException.
     */
    public void setESignServerUrl(String eSignServerUrl) {
        try {
            String result = transfer(eSignServerUrl);
            if (result.startsWith("https://")) {
                result = addDefaultPort(result, ":443");
            }
            if (result.startsWith("http://")) {
                result = addDefaultPort(result, ":80");
            }
            this.mESurl = new URL(result);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void setESurl(URL ESurl) {
        this.mESurl = ESurl;
    }

    private static String addDefaultPort(String result, String port) {
        int start = result.indexOf("//") + 2;
        int end = start;
        while (end < result.length() && "/?#".indexOf(result.charAt(end)) < 0) {
            end++;
        }
        if (result.substring(start, end).contains(":")) {
            return result;
        }
        return result.substring(0, end) + port + result.substring(end);
    }
}
