/*
 * Carries a certificate for the login type bit value request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * @Description 解析二维码对应的登录类型
 */
public class CKServiceParamApiUserLoginTypeBitValue extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_USER_LOGIN_TYP_BIT_VALUE = "cloudkeyserver/api/user/logintypebitvalue";

    /**
     * Stored by reference as passed; null until setCert is called.
     */
    private  CKServiceCert cert;

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_USER_LOGIN_TYP_BIT_VALUE;
    }

}
