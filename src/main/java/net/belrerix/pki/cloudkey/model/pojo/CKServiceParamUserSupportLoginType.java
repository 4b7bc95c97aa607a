/*
 * Request parameters for asking which login types a user supports: a fixed resource path, a
 * certificate and a login usage value.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamUserSupportLoginType extends CKServiceParam {

    private final static String BELRERIX_CK_RESOURCE_PATH_USER_SUPPORTLOGINTYPE = "cloudkeyserver/user/supportlogintype";
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_USER_SUPPORTLOGINTYPE;
    }

    /**
     * Primitive int, so an unset usage reads as 0, whereas the Integer loginUsage in the other
     * login parameter classes reads null.
     */
    private int loginUsage;
    private CKServiceCert cert;

    public CKServiceCert getCert() {
        return cert;
    }

    public int getLoginUsage() {
        return loginUsage;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setLoginUsage(int loginUsage) {
        this.loginUsage = loginUsage;
    }
}
