/*
 * Carries a user UID for the authorization validity config request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 *授权获取配置接口请求参数
 */
public class CKServiceParamAuthorizedUserConfig extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_APPLY = "cloudkeyserver/cert/authorize/validity/config/uid";

    /**
     * Package-private, so code in this package can set it without the setter.
     */
    String userUid;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_APPLY;
    }
}
