package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/user login phone valid code: the token the SMS code is checked against.
 */
public class CKServiceResponseUserLoginPhoneValidCode extends CKServiceResponse {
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
