/*
 * Response to the bind-device QR code call. Besides the inherited HTTP code and result, it holds a
 * Contents with the QR image as Base64, its expiry value and its identity.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceResponseApiBindDeviceQrcode extends CKServiceResponse {

    public static class Contents {
        private String qrCodeBase64;
        /**
         * Boxed Integer, so a missing expiry reads as null, while CKServiceQR holds the same value
         * as an int that reads 0.
         */
        private Integer qrCodeExpireDate;
        private String qrCodeIdentity;

        public String getQrCodeBase64() {
            return qrCodeBase64;
        }

        public Integer getQrCodeExpireDate() {
            return qrCodeExpireDate;
        }

        public String getQrCodeIdentity() {
            return qrCodeIdentity;
        }

        public void setQrCodeBase64(String qrCodeBase64) {
            this.qrCodeBase64 = qrCodeBase64;
        }

        public void setQrCodeExpireDate(Integer qrCodeExpireDate) {
            this.qrCodeExpireDate = qrCodeExpireDate;
        }

        public void setQrCodeIdentity(String qrCodeIdentity) {
            this.qrCodeIdentity = qrCodeIdentity;
        }
    }

    /**
     * Package-private and null until setContents runs.
     */
    Contents contents;

    public Contents getContents() {
        return contents;
    }

    public void setContents(Contents contents) {
        this.contents = contents;
    }
}
