package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api logout token request: the token that logs the session out.
 */
public class CKServiceResponseApiLogoutToken extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        String logoutToken;

        public String getLogoutToken() {
            return logoutToken;
        }

        public void setLogoutToken(String logoutToken) {
            this.logoutToken = logoutToken;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
