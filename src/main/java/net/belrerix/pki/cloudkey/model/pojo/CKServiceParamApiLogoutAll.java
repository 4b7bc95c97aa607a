/*
 * Carries one logout token and returns the logout token path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/** 登出所有接口请求参数
 */
public class CKServiceParamApiLogoutAll extends CKServiceParam {

    /**
     * Private, so the path is reachable only through getResourcePath.
     */
    private static final String BELRERIX_CK_RESOURCE_PATH_API_LOGOUT_ALL = "cloudkeyserver/logout/logouttoken";

    /**
     * Package-private, so code in this package can write it without the setter.
     */
    String logoutToken;

    public String getLogoutToken() {
        return logoutToken;
    }

    public void setLogoutToken(String logoutToken) {
        this.logoutToken = logoutToken;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_LOGOUT_ALL;
    }

}
