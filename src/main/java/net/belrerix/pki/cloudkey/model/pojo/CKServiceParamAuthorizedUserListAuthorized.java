/*
 * Carries the certificate for the authorized list request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * 获取已授权列表接口请求参数
 */
public class CKServiceParamAuthorizedUserListAuthorized extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_AUTHORIZED_USER_LIST_AUTHORIZED = "cloudkeyserver/authorizeduser/list/authorized";

    /**
     * Stored as passed; null until setCert is called.
     */
    private CKServiceCert cert;

    public CKServiceCert getCert() {
        return cert;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }
    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_AUTHORIZED_USER_LIST_AUTHORIZED;
    }
}
