/*
 * Request parameters for fetching a logout token by device. A CKServiceCert sits beside a device
 * id and is held by reference, so changes made to it after setCert appear in this request too.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceParamApiGetLogoutTokenByDevice extends CKServiceParam {

    private static final String  BELRERIX_CK_RESOURCE_PATH_API_LOGOUTTOKNE_BY_DEVICE = "cloudkeyserver/logout/certcontent/logouttoken/device";

    public CKServiceParamApiGetLogoutTokenByDevice() {
    }

    CKServiceCert                cert;
    String                       deviceId;

    public CKServiceCert getCert() {
        return cert;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_LOGOUTTOKNE_BY_DEVICE;
    }

    public void setCert(CKServiceCert cert) {
        this.cert = cert;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
