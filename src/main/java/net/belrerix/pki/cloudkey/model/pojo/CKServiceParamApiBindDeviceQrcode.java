/*
 * Request parameters for the bind-device QR code resource, carrying only a user token; the path
 * constant is public, so other code can refer to it.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiBindDeviceQrcode extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_BIND_BIND_DEVICE_QRCODE = "cloudkeyserver/api/binddevice/qrcode";
    private String userToken;

    public CKServiceParamApiBindDeviceQrcode() {
    }
    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_BIND_BIND_DEVICE_QRCODE;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
