// Stand-in for the video-meeting SDK (com.ainemo.sdk.otf), which no registry serves: call event types.
package com.ainemo.sdk.otf;

public interface NemoSDKListener {
    enum ContentState {ON_START, ON_STOP}
}
