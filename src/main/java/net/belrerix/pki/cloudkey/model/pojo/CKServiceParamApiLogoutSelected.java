/*
 * Carries a login UUID and a logout token for the UUID logout request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/** 根据UUID 登出接口请求参数
 */
public class CKServiceParamApiLogoutSelected extends CKServiceParam {

    /**
     * Private constant, reachable only through getResourcePath.
     */
    private static final String BELRERIX_CK_RESOURCE_PATH_API_LOGOUT_SELECTED = "cloudkeyserver/logout/loginuuid";

    /**
     * Both fields are package-private, so code in the same package can set them without the
     * setters.
     */
    String loginUuid;
    String logoutToken;

    public String getLoginUuid() {
        return loginUuid;
    }

    public void setLoginUuid(String loginUuid) {
        this.loginUuid = loginUuid;
    }

    public String getLogoutToken() {
        return logoutToken;
    }

    public void setLogoutToken(String logoutToken) {
        this.logoutToken = logoutToken;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_LOGOUT_SELECTED;
    }
}
