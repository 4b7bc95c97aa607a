/*
 * Carries a user token and one authorized user entry for the validity modify request and returns
 * that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * 授权有效期修改接口请求参数
 */
public class CKServiceParamAuthorizedUserExtend extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_EXTEND = "cloudkeyserver/authorizeduser/authorized/validity/modify";

    String userToken;
    /**
     * Holds one entry, unlike the list in the apply request; the reference is stored as passed.
     */
    CKServiceAuthUserInfoExtend authorizedUser;


    public CKServiceAuthUserInfoExtend getAuthorizedUser() {
        return authorizedUser;
    }

    public void setAuthorizedUser(CKServiceAuthUserInfoExtend authorizedUser) {
        this.authorizedUser = authorizedUser;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_AUTH_USER_EXTEND;
    }
}
