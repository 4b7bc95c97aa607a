/*
 * Response holder whose nested Contents carries the verify status, the user token and an error
 * text. Each is read through getContents, which stays null unless set.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * Reply of cloudkeyserver/api QR code status: verifyStatus 1 when confirmed, then the token.
 */
public class CKServiceResponseApiQRCodeStatus extends CKServiceResponse {
    Contents contents;

    public static class Contents {
        /**
         * Defaults to 0 when unset, so only an explicit value from the reply can mark
         * confirmation.
         */
        int verifyStatus;
        /**
         * Stays null unless set; nothing here ties its presence to verifyStatus.
         */
        String userToken;
        String errorMsg;

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
