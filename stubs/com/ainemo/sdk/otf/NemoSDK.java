// Stand-in for the video-meeting SDK (com.ainemo.sdk.otf), which no registry serves: the call controls the
// app's video screen uses. There is no camera or media engine here; the calls keep the state they set.
package com.ainemo.sdk.otf;

public class NemoSDK {
    private static final NemoSDK instance = new NemoSDK();
    private boolean micMuted;
    private int cameraId;
    private boolean inCall = true;
    private NemoSDKListener listener;

    public void setNemoSDKListener(NemoSDKListener listener) {
        this.listener = listener;
    }

    public static NemoSDK getInstance() {
        return instance;
    }

    public void enableMic(boolean mute, boolean forceMute) {
        micMuted = mute;
    }

    public void switchCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    public void makeCall(String displayName, String number, String password) {
        inCall = true;
    }

    public void hangup() {
        inCall = false;
        if (listener != null) {
            listener.onCallStateChange(NemoSDKListener.CallState.DISCONNECTED);
        }
    }
}
