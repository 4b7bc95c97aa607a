// Stand-in for the device-to-device video signalling library (com.xikang.xksocket), which no registry
// serves: a device and its online status ("0" = online).
package com.xikang.xksocket.bean;

public class DeviceBean {
    private String appId;
    private int clientType;
    private String deviceToken;
    private String status;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
