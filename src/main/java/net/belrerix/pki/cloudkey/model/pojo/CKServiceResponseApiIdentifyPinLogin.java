/*
 * Response holder whose nested Contents carries the user token. Callers should check getContents
 * for null before reading the token, since nothing here sets it.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api/identify pin login: the session token.
 */
public class CKServiceResponseApiIdentifyPinLogin extends CKServiceResponse {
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
