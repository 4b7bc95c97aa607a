/*
 * Holds one QR code: its image as Base64 text, its expiry value and its identity string.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceQR {
    private String qrCodeBase64; // 二维码Base64
    /**
     * Primitive int, so it reads 0 until set, while the QR response Contents classes hold the same
     * value as a nullable Integer.
     */
    private int qrCodeExpireDate; // 二维码过期时间
    private String qrCodeIdentity; // 二维码标识

    public String getQrCodeBase64() {
        return qrCodeBase64;
    }

    public int getQrCodeExpireDate() {
        return qrCodeExpireDate;
    }

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    public void setQrCodeBase64(String qrCodeBase64) {
        this.qrCodeBase64 = qrCodeBase64;
    }

    public void setQrCodeExpireDate(int qrCodeExpireDate) {
        this.qrCodeExpireDate = qrCodeExpireDate;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }
}
