/*
 * Request parameters for the fingerprint register status call: a fixed resource path plus a single
 * certificate field, which is null until setCert runs.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamUserFingerprintRegisterStatus extends CKServiceParam {
    private final static String BELRERIX_CK_RESOURCE_PATH_USER_FINGERPRINT_REGISTER_STATUS = "cloudkeyserver/user/fingerprint/register/status";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_FINGERPRINT_REGISTER_STATUS;
    }

    private CKServiceCert cert;

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }
}
