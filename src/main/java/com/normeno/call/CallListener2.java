/*
 * Abstract base with an empty default for every callback, so a subclass overrides only the events
 * it cares about. No method is abstract.
 */
package com.normeno.call;

import com.normeno.nemo.module.CancelInformBean;
import com.normeno.nemo.module.ConferenceJoinBackBean;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.MeetingExpiredBean;
import com.normeno.nemo.module.MissedCallsBean;
import com.normeno.nemo.module.OtherPeerBean;
import com.normeno.nemo.module.PeerQuitBean;
import com.normeno.nemo.module.ResponseTxBean;

/**
 * Listener of video call events. Screens override onCallEvent, which gets the event bits they
 * registered for (see VideoChatManager); the signalling socket calls the others.
 */
public abstract class CallListener2 {

    /**
     * Default does nothing with the event and returns false.
     */
    public boolean onCallEvent(int event, String data) {
        return false;
    }

    /**
     * param has one of its three beans set, chosen by the kind of incoming call; bussType is
     * passed alongside it.
     */
    public void onIncomingCall(InComingCallActivityParam param, int bussType) {
    }

    public void onUnknownType(int bussType) {
    }

    /**
     * Several callbacks receive the server's message as a raw string, while others receive the
     * parsed bean, whose payload is kept as a JSON tree.
     */
    public void onReject(String message) {
    }

    public void onInviteDoBack(String message) {
    }

    public void onRtcAccept() {
    }

    public void onQueueChange(String message) {
    }

    public void onMissedCalls(MissedCallsBean bean) {
    }

    public void onCancel(CancelInformBean bean) {
    }

    public void onOtherPeer(OtherPeerBean bean) {
    }

    public void onPeerQuit(PeerQuitBean bean) {
    }

    public void onRtcStatus(String message) {
    }

    public void onConferenceJoinBack(ConferenceJoinBackBean bean) {
    }

    public void onMeetingExpired(MeetingExpiredBean bean) {
    }

    public void onTxStartResponse(ResponseTxBean bean) {
    }

    /**
     * Gets the room id of the Tencent room that was shut down.
     */
    public void onTxShutdown(String roomId) {
    }

    public void onOffline() {
    }
}
