/*
 * Carries the single QR code identity needed by the QR code status request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiQRCodeStatus extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_QRCODE_STATUS = "cloudkeyserver/api/qrcode/status";

    /**
     * Null until setQrCodeIdentity is called; no check is made here.
     */
    private String qrCodeIdentity;

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_QRCODE_STATUS;
    }

}
