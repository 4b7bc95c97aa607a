/*
 * Request parameters for the operation info search-all resource, carrying only the user token.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiGetOprInfo extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_OPRINFO_SEARCH = "cloudkeyserver/api/oprinfo/search/all";
    /**
     * Package-private, so classes in this package can assign it without setUserToken.
     */
    String                      userToken;

    public CKServiceParamApiGetOprInfo() {
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_OPRINFO_SEARCH;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
