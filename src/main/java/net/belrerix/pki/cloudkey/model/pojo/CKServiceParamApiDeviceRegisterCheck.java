/*
 * Carries the inputs for the device register check resource; the fields match
 * CKServiceParamApiDeviceLoginCheck, and only the path returned differs.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiDeviceRegisterCheck extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_DEVICE_REGISTER_CHECK = "cloudkeyserver/api/device/register/check";
    private String deviceId;
    /**
     * Kept as Integer, so it stays null when unset instead of defaulting to 0 as a primitive
     * would; this class tests or combines no bits.
     */
    private Integer                    loginTypeBitValue;
    private String                     qrCodeIdentity;

    public CKServiceParamApiDeviceRegisterCheck() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getLoginTypeBitValue() {
        return loginTypeBitValue;
    }

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_DEVICE_REGISTER_CHECK;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLoginTypeBitValue(Integer loginTypeBitValue) {
        this.loginTypeBitValue = loginTypeBitValue;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }
}
