/*
 * One instance, created when the class loads, wires a single CallListener2 into both
 * NemoSDKForNgari and VideoSocketManager, so the socket callbacks shown here land in
 * socketListener. Most callbacks update the shared ConsultSession (call status, finished-by-peer
 * flag, session id) and then call dispatch, which hands the event bit and its data to each
 * registered listener whose mask has that bit. Beans are turned into JSON strings first. Incoming
 * calls and Tencent start responses open screens directly instead of dispatching. register stores
 * the credentials, connects the socket and schedules a keep-alive job; login reuses the stored
 * credentials, and release disconnects and forgets the login.
 */
package com.normeno.videochat;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.normeno.call.CallListener2;
import com.normeno.call.ConsultSession;
import com.normeno.nemo.NemoSDKForNgari;
import com.normeno.nemo.VideoSocketManager;
import com.normeno.nemo.module.CancelInformBean;
import com.normeno.nemo.module.ConferenceJoinBackBean;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.MeetingExpiredBean;
import com.normeno.nemo.module.OtherPeerBean;
import com.normeno.nemo.module.PeerQuitBean;
import com.normeno.nemo.module.ResponseTxBean;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.JsonParse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Owns the doctor's video session and the signalling login. What the socket reports is turned
 * into event bits; each screen listener hears the bits of the mask it registered with.
 */
public class VideoChatManager {
    /**
     * Each event is a distinct single bit, so a mask can OR several together; for example
     * EVENT_CALL_END | EVENT_PEER_QUIT is 0x8 | 0x2 = 0xA.
     */
    public static final int EVENT_REJECT = 0x1;
    public static final int EVENT_PEER_QUIT = 0x2;
    public static final int EVENT_INVITE_RESPONSE = 0x4;
    public static final int EVENT_CALL_END = 0x8;
    public static final int EVENT_CANCEL = 0x10;
    public static final int EVENT_QUEUE_CHANGE = 0x20;
    public static final int EVENT_ONLINE_STATUS = 0x80;
    public static final int EVENT_OTHER_PEER = 0x100;
    public static final int EVENT_MEETING_EXPIRED = 0x200;
    public static final int EVENT_OFFLINE = 0x400;
    public static final int EVENT_VIDEO_CLOSED = 0x800;
    public static final int EVENT_CONFERENCE = 0x1000;
    public static final int EVENT_TX_SHUTDOWN = 0x4000;

    private static final VideoChatManager instance = new VideoChatManager();

    public final ConsultSession session = new ConsultSession();
    private final NemoSDKForNgari sdk = new NemoSDKForNgari();
    /**
     * Maps each listener to its event mask. LinkedHashMap keeps dispatch in registration order,
     * and adding the same listener again replaces its mask. Access is guarded by the map's own
     * monitor.
     */
    private final Map<CallListener2, Integer> listeners = new LinkedHashMap<>();
    /**
     * Kept from register so that login can reconnect; a null loginId means no doctor is
     * registered.
     */
    private String loginId;
    private String tokenId;
    private String roleId;

    private final CallListener2 socketListener = new CallListener2() {
        @Override
        public void onIncomingCall(InComingCallActivityParam param, int bussType) {
            // A doctor already in a video is not rung.
            if (session.isInCall()) {
                return;
            }
            session.getConnectionInfo().bussType = bussType;
            // Only a p2p call carries a session id; for other calls the previous sessionId is left
            // as it was.
            if (param.p2pCallBean != null) {
                session.getConnectionInfo().sessionId = param.p2pCallBean.payload.sessionId;
            }
            IncomingCallActivity.start(param);
        }

        @Override
        public void onTxStartResponse(ResponseTxBean bean) {
            IncomingCallTxActivity.start(bean);
        }

        @Override
        public void onReject(String message) {
            session.setCallStatus(0);
            dispatch(EVENT_REJECT, message);
        }

        @Override
        public void onPeerQuit(PeerQuitBean bean) {
            // The flag is set before hangUp, and listeners hear EVENT_PEER_QUIT only after the
            // session has hung up.
            session.setFinishedByPeer(true);
            session.hangUp();
            dispatch(EVENT_PEER_QUIT, json(bean));
        }

        @Override
        public void onInviteDoBack(String message) {
            dispatch(EVENT_INVITE_RESPONSE, message);
        }

        @Override
        public void onCancel(CancelInformBean bean) {
            session.setCallStatus(0);
            dispatch(EVENT_CANCEL, json(bean));
        }

        @Override
        public void onQueueChange(String message) {
            dispatch(EVENT_QUEUE_CHANGE, message);
        }

        @Override
        public void onRtcStatus(String message) {
            dispatch(EVENT_ONLINE_STATUS, message);
        }

        @Override
        public void onOtherPeer(OtherPeerBean bean) {
            dispatch(EVENT_OTHER_PEER, json(bean));
        }

        @Override
        public void onMeetingExpired(MeetingExpiredBean bean) {
            dispatch(EVENT_MEETING_EXPIRED, json(bean));
        }

        @Override
        public void onOffline() {
            dispatch(EVENT_OFFLINE, null);
        }

        @Override
        public void onUnknownType(int bussType) {
            // An unrecognised business type is reported as EVENT_CONFERENCE with null data, so
            // listeners can tell it apart from a join-back only by that null.
            dispatch(EVENT_CONFERENCE, null);
        }

        @Override
        public void onConferenceJoinBack(ConferenceJoinBackBean bean) {
            dispatch(EVENT_CONFERENCE, json(bean));
        }

        @Override
        public void onTxShutdown(String roomId) {
            // Status 0 is also written on reject and cancel; TRTCMainActivity sets 2 while its
            // room is open.
            session.setCallStatus(0);
            dispatch(EVENT_TX_SHUTDOWN, roomId);
        }
    };

    private VideoChatManager() {
        // The SDK wrapper and the socket manager both report through this one listener.
        sdk.listener = socketListener;
        VideoSocketManager.getInstance().setCallListener(socketListener);
    }

    public static VideoChatManager getInstance() {
        return instance;
    }

    /** Logs this doctor in to the signalling server. */
    public void register(String loginId, String tokenId, String roleId) {
        this.loginId = loginId;
        this.tokenId = tokenId;
        this.roleId = roleId;
        // The application context is stored on the SDK wrapper, and the keep-alive job below is
        // built from it.
        sdk.application = (Application) AppBootstrap.getInstance().getAppContext().getApplicationContext();
        VideoSocketManager.getInstance().setClosedByUser(false);
        VideoSocketManager.getInstance().connect(sdk, loginId, tokenId, roleId);
        // Starts the keep-alive chain; each run schedules the next one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // JobScheduler exists only from API 21, so older devices get no keep-alive job. Job id
            // 0 is fixed, so a new register replaces any pending job with that id. The job runs
            // after at least 240000 ms (4 minutes) and by 260000 ms at the latest, on any network.
            JobScheduler scheduler = (JobScheduler) sdk.application.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(0, new ComponentName(sdk.application, CheckAliveSchedualService.class))
                    .setMinimumLatency(4 * 60 * 1000).setOverrideDeadline(4 * 60 * 1000 + 20000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        }
    }

    /** Logs in again with the last credentials; 1 when nobody has registered yet. */
    public int login() {
        // Returns 1 before any register or after release, since both leave loginId null. Otherwise
        // it returns 0 and reconnects only when the socket client is gone.
        if (loginId == null) {
            return 1;
        }
        if (VideoSocketManager.getInstance().socketClient == null) {
            register(loginId, tokenId, roleId);
        }
        return 0;
    }

    public void release() {
        // The closed-by-user mark is set before disconnecting, mirroring register, which clears it
        // before connecting.
        VideoSocketManager.getInstance().setClosedByUser(true);
        VideoSocketManager.getInstance().disconnect();
        loginId = null;
    }

    public void addListener(CallListener2 listener, int mask) {
        synchronized (listeners) {
            listeners.put(listener, mask);
        }
    }

    public void removeListener(CallListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Hands the event to every listener whose mask has its bit. */
    public void dispatch(int event, String data) {
        // The entries are copied under the lock and called outside it. A listener may therefore
        // add or remove listeners, itself included, from onCallEvent without breaking this pass.
        ArrayList<Map.Entry<CallListener2, Integer>> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners.entrySet());
        }
        for (Map.Entry<CallListener2, Integer> target : targets) {
            // For example, a mask of 0x4200 (TX_SHUTDOWN | MEETING_EXPIRED) and event 0x200 give
            // 0x200, so the listener is called; event 0x8 gives 0, so it is skipped. The boolean
            // that onCallEvent returns is ignored.
            if ((target.getValue() & event) != 0) {
                target.getKey().onCallEvent(event, data);
            }
        }
    }

    /**
     * Serialises a bean with the app's JsonParse helper; listeners receive only the resulting
     * string.
     */
    private static String json(Object bean) {
        return JsonParse.getInstance().getJsonFromObject(bean);
    }
}
