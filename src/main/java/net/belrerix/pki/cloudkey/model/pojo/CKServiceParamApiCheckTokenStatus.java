/*
 * Request parameters for the user token status resource, holding the token to check; the path
 * constant is private, so only getResourcePath exposes it.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiCheckTokenStatus extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_USERTOKEN_STATUS = "cloudkeyserver/api/usertoken/status";
    String                      userToken;

    public CKServiceParamApiCheckTokenStatus() {
    }
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_USERTOKEN_STATUS;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
