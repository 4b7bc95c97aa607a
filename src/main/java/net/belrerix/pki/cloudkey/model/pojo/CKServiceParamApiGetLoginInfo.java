/*
 * Request parameters for the login info search resource; the credential field is named token
 * rather than userToken, so its accessors are getToken and setToken.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiGetLoginInfo extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_LOGININFO_SEARCH = "cloudkeyserver/api/logininfo/search";

    public CKServiceParamApiGetLoginInfo() {
    }

    String              token;

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_LOGININFO_SEARCH;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
