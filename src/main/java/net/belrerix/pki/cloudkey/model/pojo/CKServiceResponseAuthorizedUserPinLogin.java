/*
 * Response holder whose nested Contents carries the user token. The token stays null unless set,
 * and getContents is null when the contents field was never filled.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/authorizeduser pin login: the session token.
 */
public class CKServiceResponseAuthorizedUserPinLogin extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String userToken;

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
