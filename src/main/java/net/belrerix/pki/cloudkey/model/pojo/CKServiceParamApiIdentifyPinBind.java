/*
 * Request parameters for the identity PIN bind resource, carrying a device id, a QR code identity
 * and device details; the details are normally collected fresh rather than taken from the stored
 * field.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.content.Context;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil.DeviceInfo;

public class CKServiceParamApiIdentifyPinBind extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_IDENTIFY_PIN_BIND = "cloudkeyserver/api/identity/pin/bind";
    private String                     deviceId;
    private DeviceInfo                 deviceInfo;
    private String                     qrCodeIdentity;

    public CKServiceParamApiIdentifyPinBind() {
    }


    public String getDeviceId() {
        return deviceId;
    }

    /**
     * When the customer configuration supplies a Context, this collects device info anew on each
     * call and ignores setDeviceInfo. The stored field is returned only when the Context is null,
     * so a value set by hand matters only then.
     */
    public DeviceInfo getDeviceInfo() {
        Context mContext = BelrerixCloudKeyConfiguration.getCustomerConfig().getContext();
        if (mContext != null) {
            return DeviceInfoUtil.collectDeviceInfo(mContext);
        } else {
            return deviceInfo;
        }
    }

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    @Override
    public String getResourcePath() {
        return BELRERIX_CK_RESOURCE_PATH_API_IDENTIFY_PIN_BIND;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }


}
