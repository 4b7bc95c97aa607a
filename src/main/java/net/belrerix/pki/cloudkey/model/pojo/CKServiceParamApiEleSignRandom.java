/*
 * Request parameters for the random-value signing resource, pairing a random string with a user
 * token. Both fields are package-private and are also exposed through accessors.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiEleSignRandom extends CKServiceParam {

    private static final String BELRERIX_CK_RESOURCE_PATH_API_ELESIGN_RANDOM = "cloudkeyserver/elesign/random/sign";

    public CKServiceParamApiEleSignRandom() {
    }

    String                      random;
    String                      userToken;

    public String getRandom() {
        return random;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_ELESIGN_RANDOM;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
