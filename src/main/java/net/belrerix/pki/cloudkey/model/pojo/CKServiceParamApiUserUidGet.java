/*
 * Carries one QR code identity for the user UID request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiUserUidGet extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_USER_UID_GET = "cloudkeyserver/api/user/uid/get";
    /**
     * 扫描二维码获得, 必填
     */
    private String qrCodeIdentity;

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }
    /**
     * Stores the value as given; the required marking above is not checked here.
     */
    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_USER_UID_GET;
    }
}
