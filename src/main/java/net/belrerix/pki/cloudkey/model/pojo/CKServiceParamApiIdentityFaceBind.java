/*
 * Holds the face bind request: QR code identity, device id, face type, a list of face data strings
 * and device information, and returns the face bind path. getDeviceInfo reads the global customer
 * configuration on every call, so what it returns depends on whether a Context is configured, not
 * only on what was set here.
 */
package net.belrerix.pki.cloudkey.model.pojo;

import android.content.Context;

import java.util.List;

import net.belrerix.pki.cloudkey.common.BelrerixCloudKeyConfiguration;
import net.belrerix.pki.cloudkey.utility.DeviceInfoUtil;

public class CKServiceParamApiIdentityFaceBind extends CKServiceParam {

    public static final String BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_BIND = "cloudkeyserver/api/identity/face/bind";
    private String qrCodeIdentity;
    private String deviceId;
    private List<String> faceDataArray;
    private DeviceInfoUtil.DeviceInfo deviceInfo;

    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    private int faceType;

    public String getQrCodeIdentity() {
        return qrCodeIdentity;
    }

    public void setQrCodeIdentity(String qrCodeIdentity) {
        this.qrCodeIdentity = qrCodeIdentity;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<String> getFaceDataArray() {
        return faceDataArray;
    }

    public void setFaceDataArray(List<String> faceDataArray) {
        this.faceDataArray = faceDataArray;
    }

    /**
     * When BelrerixCloudKeyConfiguration holds a Context, device info is collected from it again
     * on each call and the stored field is ignored. The value given to setDeviceInfo is returned
     * only when no Context is configured.
     */
    public DeviceInfoUtil.DeviceInfo getDeviceInfo() {
        Context context = BelrerixCloudKeyConfiguration.getCustomerConfig().getContext();
        if(context != null){
            return DeviceInfoUtil.collectDeviceInfo(context);
        }
        return deviceInfo;
    }

    /**
     * Shadowed by live collection whenever a Context is configured; see getDeviceInfo.
     */
    public void setDeviceInfo(DeviceInfoUtil.DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getResourcePath(){
        return BELRERIX_CK_RESOURCE_PATH_API_IDENTITY_FACE_BIND;
    }
}
