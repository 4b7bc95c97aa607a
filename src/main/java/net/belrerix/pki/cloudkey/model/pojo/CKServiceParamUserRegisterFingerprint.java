/*
 * Request parameters for registering a fingerprint: fixed resource path, a user token, the
 * certificate, a QR commit domain and a signing algorithm number. Every field is a plain holder
 * with no conversion.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamUserRegisterFingerprint extends CKServiceParam {

    private final static String BELRERIX_CK_RESOURCE_PATH_USER_REGISTER_FINGERPRINT = "cloudkeyserver/user/register/fingerprint";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_REGISTER_FINGERPRINT;
    }

    private String userToken;
    private CKServiceCert cert;
    private String qrCodeCommitDomain;
    /**
     * Integer code for the signing algorithm, null until set; this class attaches no meaning to
     * its values.
     */
    private Integer signAlgo;

    public CKServiceCert getCert() {
        return cert;
    }

    public String getQrCodeCommitDomain() {
        return qrCodeCommitDomain;
    }

    public Integer getSignAlgo() {
        return signAlgo;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setQrCodeCommitDomain(String qrCodeCommitDomain) {
        this.qrCodeCommitDomain = qrCodeCommitDomain;
    }

    public void setSignAlgo(Integer signAlgo) {
        this.signAlgo = signAlgo;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
