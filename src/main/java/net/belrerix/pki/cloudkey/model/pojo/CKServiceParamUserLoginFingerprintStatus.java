/*
 * Request parameters for the fingerprint login status call: a fixed resource path with a
 * certificate, a QR code identity string and a QR operation type. All three fields stay null until
 * set, and nothing here validates them.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamUserLoginFingerprintStatus extends CKServiceParam {
    private final static String BELRERIX_CK_RESOURCE_PATH_USER_LOGIN_FINGERPRINT_STATUS = "cloudkeyserver/user/login/fingerprint/status";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_LOGIN_FINGERPRINT_STATUS;
    }

    private CKServiceCert cert;
    /**
     * Same name as the qrCodeIdentity field in CKServiceQR and in the QR code response contents,
     * but this class does not copy it from them.
     */
    private String qrCodeIdentity;
    private Integer qrCodeOperType;

    public CKServiceCert getCert() {
        return cert;
    }

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    public Integer getQrCodeOperType() {
        return qrCodeOperType;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }

    public void setQrCodeOperType(Integer qrCodeOperType) {
        this.qrCodeOperType = qrCodeOperType;
    }
}
