package com.normeno.nemo;

import android.app.Application;

import com.normeno.call.CallListener2;
import com.normeno.videochat.VideoChatManager;

/**
 * What the signalling socket needs from the app: its context, who hears of it going offline, and
 * whether a video is running.
 */
public class NemoSDKForNgari {
    public Application application;
    public CallListener2 listener;

    public boolean isInVideo() {
        return VideoChatManager.getInstance().session.isInCall();
    }
}
