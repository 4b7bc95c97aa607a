// Stand-in for the device-to-device video signalling library (com.xikang.xksocket), which no registry
// serves: an incoming call request from a peer device.
package com.xikang.xksocket.bean;

public class VideoCallRequest {
    private String appId;
    private String deviceToken;
    private String brand;
    private String targetDeviceToken;
    private String message;

    public String getAppId() {
        return appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getBrand() {
        return brand;
    }

    public String getTargetDeviceToken() {
        return targetDeviceToken;
    }

    public String getMessage() {
        return message;
    }
}
