/*
 * Carries one QR code identity for the user info request and returns that path.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiUserInfoGet extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_USER_INFO_GET = "cloudkeyserver/api/user/info/get";
    /**
     * 扫描二维码获得, 必填
     */
    private String qrCodeIdentity;

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }
    /**
     * Stores the value as given; the required marking in the field comment is not checked here.
     */
    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_USER_INFO_GET;
    }
}
