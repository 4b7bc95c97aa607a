// Stand-in for the video-meeting SDK (com.ainemo.sdk.otf), which no registry serves: call event types,
// and the call state the SDK reports to the app.
package com.ainemo.sdk.otf;

public interface NemoSDKListener {
    enum ContentState {ON_START, ON_STOP}

    enum CallState {CONNECTED, DISCONNECTED}

    void onCallStateChange(CallState state);
}
