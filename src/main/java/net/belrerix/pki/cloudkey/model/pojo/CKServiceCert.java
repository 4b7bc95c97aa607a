/*
 * Describes a certificate for the cloud key service, built either from a JSON object by ParseJson
 * or from a Certificate by setCertificate. ParseJson treats absent and JSON-null keys alike and
 * leaves those fields null. It keeps only thumbprint entries that carry both an algorithm and a
 * hash. setCertificate fills serial number, issuer, one thumbprint and a Base64 DER body, but
 * never touches keySN or keyType.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.pki.Certificate;
import net.belrerix.pki.PkiException;
import net.belrerix.pki.encoding.Hex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CKServiceCert {

    private String   certContent;
    private String   certSN;
    private List<CertThumbPrint> certThumbPrints;
    private String   issuer;
    private String   keySN;
    private String   keyType;

    /**
     * Private, so the only way to get an instance without a Certificate is ParseJson, which fills
     * every field through setters.
     */
    private CKServiceCert() {
    }

    /**
     * Delegates to setCertificate; when cert is null the new object keeps all fields null instead
     * of failing.
     */
    public CKServiceCert(Certificate cert) throws PkiException {
       setCertificate(cert);
    }

    public static CKServiceCert ParseJson(@NonNull JSONObject json) throws JSONException, PkiException {
        String certContent = null;
        if (json.has("certContent") && !json.isNull("certContent")) {
            certContent = json.getString("certContent");
        }

        String keySN = null;
        if (json.has("keySN") && !json.isNull("keySN")) {
            keySN = json.getString("keySN");
        }

        String keyType = null;
        if (json.has("keyType") && !json.isNull("keyType")) {
            keyType = json.getString("keyType");
        }

        String certSN = null;
        if (json.has("certSN") && !json.isNull("certSN")) {
            certSN = json.getString("certSN");
        }

        String issuer = null;
        if (json.has("issuer") && !json.isNull("issuer")) {
            issuer = json.getString("issuer");
        }
        // An absent or null certThumbPrints key leaves the list null, while an empty JSON array
        // yields an empty list, so callers may see either.
        JSONArray  certThumbPrintsJson = null;
        if (json.has("certThumbPrints") && !json.isNull("certThumbPrints")) {
             certThumbPrintsJson = json.getJSONArray("certThumbPrints");

        }
        List<CertThumbPrint> certThumbPrints = null;
        if (certThumbPrintsJson != null) {
            certThumbPrints = new ArrayList<>();
            int size = certThumbPrintsJson.length();
            for (int i = 0 ;i < size;i++) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse. An element missing algorithm or hash is dropped silently, so a
                // three-item array with one incomplete item gives a two-item list.
                JSONObject item = certThumbPrintsJson.getJSONObject(i);
                if (item.has("algorithm") && !item.isNull("algorithm") && item.has("hash") && !item.isNull("hash") ) {
                    CertThumbPrint  obj =  new CertThumbPrint();
                    obj.hash = item.getString("hash");
                    obj.algorithm =item.getInt("algorithm");
                    certThumbPrints.add(obj);
                }
            }
        }

        CKServiceCert obj = new CKServiceCert();
        obj.setCertSN(certSN);
        obj.setCertThumbPrints(certThumbPrints);
        obj.setKeySN(keySN);
        obj.setIssuer(issuer);
        obj.setKeyType(keyType);
        obj.setCertContent(certContent);
        return obj;
    }


    public String getCertContent() {
        return certContent;
    }

    public String getCertSN() {
        return certSN;
    }

    public List<CertThumbPrint> getCertThumbPrints() {
        return certThumbPrints;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getKeySN() {
        return keySN;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setCertContent(String certContent) {
        this.certContent = certContent;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }

    public void setCertThumbPrints(List<CertThumbPrint> certThumbPrints) {
        this.certThumbPrints = certThumbPrints;
    }

    public void setCertificate(Certificate certificate) throws PkiException {

        String certSN;
        List<CertThumbPrint> tmpCertThumbPrint = new ArrayList<>();
        String issuerHex;
        String thumbMD5Hex;
        // A null certificate is logged and ignored, so any fields set earlier stay unchanged.
        if(certificate == null) {
            Log.e("belrerix_debug", "provider null cert when generate CKServiceCert Obj");
            return;
        }
        certSN = certificate.getSerialNumber();
        issuerHex = certificate.getIssuer();
        // The same alg value goes to computeThumbprint and into the stored entry, so the hash and
        // its algorithm code always match; changing this value changes both.
        Integer alg = 16384;
        thumbMD5Hex = Hex.encode(true, certificate.computeThumbprint(alg));
        CertThumbPrint certThumbMd5Obj = new CertThumbPrint();
        certThumbMd5Obj.setAlgorithm(alg);
        certThumbMd5Obj.setHash(thumbMD5Hex);
        tmpCertThumbPrint.add(certThumbMd5Obj);


        setCertSN(certSN);
        setCertThumbPrints(tmpCertThumbPrint);
        setIssuer(issuerHex);
        // derEncode runs after the other three setters, so if it throws PkiException the object
        // already holds the new serial, thumbprint and issuer but the old content. NO_WRAP keeps
        // the Base64 text on a single line.
        setCertContent(Base64.encodeToString(certificate.derEncode(),Base64.NO_WRAP));
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setKeySN(String keySN) {
        this.keySN = keySN;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    /**
     * Static nested class, so entries are created without an enclosing CKServiceCert instance.
     */
    public static class CertThumbPrint {

        private Integer algorithm;   //HASH算法
        private String  hash;

        public Integer getAlgorithm() {
            return algorithm;
        }

        public String getHash() {
            return hash;
        }

        public void setAlgorithm(Integer algorithm) {
            this.algorithm = algorithm;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }

}
