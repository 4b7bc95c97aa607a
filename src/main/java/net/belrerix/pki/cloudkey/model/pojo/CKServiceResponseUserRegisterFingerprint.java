/*
 * Models a fingerprint-registration reply that has the same QR code and user token strings as the
 * login reply but no SMS cycle field. Its Contents is a separate nested class, so it cannot be
 * passed where CKServiceResponseUserDoLogin.Contents is expected.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseUserRegisterFingerprint extends CKServiceResponse {

    Contents contents;

    public static class Contents {

        private String qrCodeBase64;
        private String qrCodeIdentity;
        private String userToken;

        public String
          getQrCodeBase64() {
            return this.qrCodeBase64;
        }

        public String getQrCodeIdentity() {
            return this.qrCodeIdentity;
        }

        public String getUserToken() {
            return this.userToken;
        }

        public void setQrCodeBase64(String qrCodeBase64) {
            this.qrCodeBase64 = qrCodeBase64;
        }

        public void setQrCodeIdentity(String qrCodeIdentity) {
            this.qrCodeIdentity = qrCodeIdentity;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }

    public Contents getContents() {
        return this.contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
