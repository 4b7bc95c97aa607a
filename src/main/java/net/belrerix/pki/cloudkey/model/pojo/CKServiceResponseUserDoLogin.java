/*
 * Carries a login reply whose Contents holds QR code strings, a user token and smsCodeGenMinCycle.
 * smsCodeGenMinCycle is a primitive int, unlike the boxed numbers in the other responses, so it
 * reads 0 when never set and cannot signal that the value is absent.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseUserDoLogin extends CKServiceResponse {

    /**
     * Stays null until setContents is called.
     */
    Contents contents;

    public static class Contents {
        private String qrCodeBase64;
        private String qrCodeIdentity;
        private int smsCodeGenMinCycle;
        private String userToken;

        public String getQrCodeBase64() {
            return this.qrCodeBase64;
        }

        public String getQrCodeIdentity() {
            return this.qrCodeIdentity;
        }

        public int getSmsCodeGenMinCycle() {
            return this.smsCodeGenMinCycle;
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

        public void setSmsCodeGenMinCycle(int smsCodeGenMinCycle) {
            this.smsCodeGenMinCycle = smsCodeGenMinCycle;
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
