// Stand-in for the device-to-device video signalling library (com.xikang.xksocket), which no registry
// serves. Only this device exists here: it is online once logged in, every other device is offline, and a
// call to an offline device is refused. Answers arrive on the main thread.
package com.xikang.xksocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.xikang.xksocket.bean.DeviceBean;
import com.xikang.xksocket.bean.VideoCallRequest;
import com.xikang.xksocket.bean.VideoInfoBean;

import java.util.List;
import java.util.UUID;

public class XKVideoServLib {
    public interface VideoCallListener {
        void onCall(VideoCallRequest request);
    }

    public interface VideoStartListener {
        void onStart(VideoInfoBean videoInfo);
    }

    public interface OnlineStatusListener {
        void onReturn(List<DeviceBean> devices);
    }

    public interface VideoCallResponseListener {
        void accept(String appId);

        void refuse(String appId);

        void unsupported(String appId);
    }

    private static final XKVideoServLib instance = new XKVideoServLib();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private String deviceToken;
    private boolean loggedIn;
    private VideoCallListener callListener;
    private VideoStartListener startListener;

    public static XKVideoServLib getInstance() {
        return instance;
    }

    public void initWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    public void setVideoCallListener(VideoCallListener listener) {
        callListener = listener;
    }

    public void setVideoStartListener(VideoStartListener listener) {
        startListener = listener;
    }

    public String getDeviceToken(Context context, String appId) {
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        return deviceToken;
    }

    public void loginWithSign(Context context, String sign) {
        loggedIn = true;
    }

    public void disconnect() {
        loggedIn = false;
    }

    private boolean isOnline(String token) {
        return loggedIn && token != null && token.equals(deviceToken);
    }

    public void getOnlineStatusList(String appId, final List<DeviceBean> devices, final OnlineStatusListener listener) {
        for (DeviceBean device : devices) {
            device.setStatus(isOnline(device.getDeviceToken()) ? "0" : "1");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReturn(devices);
            }
        });
    }

    public void requestVideo(final String appId, String channel, String targetDeviceToken, String name,
                             final VideoCallResponseListener listener) {
        final boolean online = isOnline(targetDeviceToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    listener.accept(appId);
                } else {
                    listener.refuse(appId);
                }
            }
        });
    }

    public void acceptVideo(String targetDeviceToken, String deviceToken, String message) {
    }

    public void refuseVideo(String targetDeviceToken, String deviceToken, String message) {
    }

    public void sendVideoInfo(String appId, String targetDeviceToken, String channel, JsonObject params) {
    }
}
