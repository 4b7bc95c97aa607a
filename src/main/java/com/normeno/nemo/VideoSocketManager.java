/*
 * Keeps one process-wide WebSocket link to the signalling server and turns its JSON messages into
 * listener callbacks. handleMessage reads the "topic" field, parses the text into a bean where
 * needed and passes it to the single registered CallListener2. It answers pings with a pong and
 * clears CheckAliveSchedualService.pingSent when a pong arrives. connect stores the URL, ids and
 * SDK, and sendCommand and recreateConnection later pass those stored values back to connect, so
 * connect must first run with real values. The static closedByUser flag stops both sending and
 * reconnecting.
 */
package com.normeno.nemo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.android.sys.component.ToastUtil;
import com.android.sys.utils.AppUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.call.CallListener2;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CancelInformBean;
import com.normeno.nemo.module.ConferenceJoinBackBean;
import com.normeno.nemo.module.InComingCallActivityParam;
import com.normeno.nemo.module.InComingCallBean;
import com.normeno.nemo.module.InComingConferenceCallBean;
import com.normeno.nemo.module.InComingTalkCallBean;
import com.normeno.nemo.module.MeetingExpiredBean;
import com.normeno.nemo.module.MissedCallsBean;
import com.normeno.nemo.module.OtherPeerBean;
import com.normeno.nemo.module.PeerQuitBean;
import com.normeno.nemo.module.RTMErrorBean;
import com.normeno.nemo.module.ResponseTxBean;
import com.normeno.videochat.CheckAliveSchedualService;
import com.normeno.videochat.VideoChatManager;

import org.java_websocket.client.WebSocketClient;

public class VideoSocketManager {

    private NemoSDKForNgari sdk;
    /**
     * These connection arguments are saved by connect so that sendCommand and recreateConnection
     * can call connect again with the same values.
     */
    private String serverUrl;
    private String userId;
    private String accessToken;
    private CallListener2 callListener;

    public static String sessionTag;

    /**
     * A null value means there is no live connection. connect starts a new one only in that case,
     * and disconnect and disconnectSync set it to null after closing.
     */
    public WebSocketClient socketClient;
    public WebSocketClient callSocketClient;
    // 这个参数要保持状态. 网络变化时,如果用户已经主动关闭过,就不应该再自动重连.
    public static boolean closedByUser;
    public int retryCount;

    private VideoSocketManager() {
    }

    /**
     * This is the lazy holder idiom: the instance is built the first time getInstance loads
     * InstanceHolder, and JVM class initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static VideoSocketManager instance = new VideoSocketManager();
    }

    public static VideoSocketManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Empty messages, and messages without a topic, are dropped. Every other message is logged at
     * the end, unless one of the branches returns early.
     */
    public void handleMessage(String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        String topic = JsonParse.getInstance().getValue(message, "topic");
        if (StringUtils.isEmpty(topic)) {
            return;
        }
        // Branches are tested in order, and several use contains rather than equals, so a topic
        // that matches an earlier substring test never reaches a later branch.
        if (topic.equals("REG_SUCCESS")) {
            // Registration acknowledgement needs no handling.
        } else if (topic.contains("RTM_ERROR")) {
            RTMErrorBean rtmBean = JsonParse.getInstance().getObjectFromJson(message, RTMErrorBean.class);
            // The server's error text is shown as a toast on the main thread, and no listener call
            // is made.
            showToast(rtmBean.payload.message);
        } else if (topic.equals("CONFERENCE_ACCEPT") || topic.equals("CONFERENCE_REJECT")) {
            if (callListener != null) {
                // Accept and reject notices for a conference are both reported to the listener as
                // an unknown type, without parsing the message.
                callListener.onUnknownType(ConnectionInfo.BussType.TYPE_UNKNOWN);
            }
        } else if (topic.equals("CONFERENCE_INVITE")) {
            InComingConferenceCallBean conBean = JsonParse.getInstance().getObjectFromJson(message, InComingConferenceCallBean.class);
            InComingCallActivityParam bean = new InComingCallActivityParam();
            bean.conferenceCallBean = conBean;
            if (callListener != null) {
                callListener.onIncomingCall(bean, ConnectionInfo.BussType.TYPE_MEETCLINIC);
            }
        } else if (topic.equals("reject")) {
            if (callListener != null) {
                callListener.onReject(message);
            }
        } else if (topic.equals("invite")) {
            InComingCallBean bean = JsonParse.getInstance().getObjectFromJson(message, InComingCallBean.class);
            if (callListener != null) {
                InComingCallActivityParam param = new InComingCallActivityParam();
                param.p2pCallBean = bean;

                // Only APPOINTMENT and ONLINE invites produce a callback. An invite of any other
                // type is parsed but then dropped, and only the log line is written.
                if(bean.payload.type==BussnissType.APPOINTMENT.value()) {

                    callListener.onIncomingCall(param, ConnectionInfo.BussType.TYPE_TODAYTODO);
                }else if(bean.payload.type==BussnissType.ONLINE.value()) {

                    callListener.onIncomingCall(param, ConnectionInfo.BussType.TYPE_CLOUD);
                }
            }


        } else if (topic.equals("invite_doBack")) {
            if (callListener != null) {
                callListener.onInviteDoBack(message);
            }
        } else if (topic.equals("RTC_ACCEPT")) {
            if (callListener != null) {
                callListener.onRtcAccept();
            }
        } else if (topic.equals("QUEUE")) {
            JsonNode payload = JsonParse.getInstance().getNodeValue(message, "payload");
            if(payload == null) return;
            String action = payload.get("action").asText();
            if(StringUtils.isEmpty(action)){
                return;
            }
            // queueChange and joined both go to onQueueChange with the raw message, and any other
            // queue action is ignored.
            if (callListener != null && action.equals("queueChange")) {
                callListener.onQueueChange(message);
            } else if (callListener != null && action.equals("joined")) {
                callListener.onQueueChange(message);
            }
        } else if (topic.equals("missedCalls")) {
            MissedCallsBean bean = JsonParse.getInstance().getObjectFromJson(message, MissedCallsBean.class);
            if (callListener != null) {
                callListener.onMissedCalls(bean);
            }
        } else if (topic.equals("cancel")) {
            CancelInformBean bean = JsonParse.getInstance().getObjectFromJson(message, CancelInformBean.class);
            if (callListener != null) {
                callListener.onCancel(bean);
            }
        } else if (topic.equals("RTC")) {
            JsonNode payload = JsonParse.getInstance().getNodeValue(message, "payload");
            if(payload == null) return;
            String action = payload.get("action").asText();
            if(StringUtils.isEmpty(action)){
                return;
            }
            // Only otherPeer and peerQuit are handled. Any other RTC action just falls through to
            // the log line.
            if (action.equals("otherPeer")) {
                OtherPeerBean bean = JsonParse.getInstance().getObjectFromJson(message, OtherPeerBean.class);
                if (callListener != null) {
                    callListener.onOtherPeer(bean);
                }
            } else if (action.equals("peerQuit")) {
                PeerQuitBean bean = JsonParse.getInstance().getObjectFromJson(message, PeerQuitBean.class);
                if (callListener != null) {
                    callListener.onPeerQuit(bean);
                }
            }
        } else if (topic.contains("rtcStatus")) {
            if (callListener != null) {
                callListener.onRtcStatus(message);
            }
        } else if (topic.contains("ping")) {
            // The reply goes through sendCommand, so it is skipped when the user has closed the
            // link, the network is down or there is no socket.
            getInstance().sendCommand("{\"topic\":\"pong\"}");
        } else if (topic.equals("CONFERENCE_CALL")) {
            InComingTalkCallBean bean = JsonParse.getInstance().getObjectFromJson(message, InComingTalkCallBean.class);
            InComingCallActivityParam param = new InComingCallActivityParam();
            param.talkCallBean = bean;
            if (callListener != null) {
                callListener.onIncomingCall(param, ConnectionInfo.BussType.TYPE_TALK);
            }
        } else if (topic.equals("CONFERENCE_JOINBACK")) {
            ConferenceJoinBackBean join = JsonParse.getInstance().getObjectFromJson(message, ConferenceJoinBackBean.class);
            if (callListener != null) {
                callListener.onConferenceJoinBack(join);
            }
        }  else if ("RTC_EXPIRED_2H".equals(topic)) {
            MeetingExpiredBean join = JsonParse.getInstance().getObjectFromJson(message, MeetingExpiredBean.class);
            if (callListener != null) {
                callListener.onMeetingExpired(join);
            }
        } else if (topic.contains("pong")) {
            // pingSent is only touched on API 21 and above, as everywhere else in this class.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                CheckAliveSchedualService.pingSent = false;
            }

        } else if (topic.equals("TX_RTC_START_INVOKE_RES")) {
            ResponseTxBean bean = JsonParse.getInstance().getObjectFromJson(message, ResponseTxBean.class);
            // Start responses sent by this same doctor are ignored, so only the other side's start
            // reaches the listener.
            if (AppSession.doctor.loginId.equals(bean.payload.sender)) {
                return;
            }
            if (callListener != null) {
                // The current connection is marked as an inquiry before the listener is told, so
                // the listener already sees the new type.
                VideoChatManager.getInstance().session.getConnectionInfo().bussType = ConnectionInfo.BussType.TYPE_INQUIRE;
                callListener.onTxStartResponse(bean);
            }

        } else if (topic.equals("TX_RTC_SHUTDOWN_RES")) {
            // Shutdown and refuse responses are handled the same way: each passes only
            // payload.roomId to onTxShutdown.
            ResponseTxBean bean = JsonParse.getInstance().getObjectFromJson(message, ResponseTxBean.class);
            if (callListener != null) {
                callListener.onTxShutdown(bean.payload.roomId);
            }

        }  else if (topic.equals("TX_RTC_REFUSE_RES")) {
            ResponseTxBean bean = JsonParse.getInstance().getObjectFromJson(message, ResponseTxBean.class);
            if (callListener != null) {
                callListener.onTxShutdown(bean.payload.roomId);
            }

        }

        LogUtils.i("::::::::::::::::" + message);
    }

    /**
     * The arguments are stored first, even when no new socket is started, so later reconnects use
     * the latest values. deviceId is kept in userId and _userId in accessToken, and sendCommand
     * and recreateConnection pass them back in that same order.
     */
    public void connect(NemoSDKForNgari _sdk, String url, String deviceId, String _userId) {
        this.serverUrl = url;
        this.userId = deviceId;
        this.accessToken = _userId;
        this.sdk = _sdk;
        boolean netnew = false;
        // A connector is started only when there is no socket and WebSocketConnector.connecting is
        // false. Otherwise the call only writes a log line, so repeated calls do not start a
        // second connector.
        if (getInstance().socketClient == null && !WebSocketConnector.connecting) {
            netnew = true;
            // force reset ping mark.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                CheckAliveSchedualService.pingSent = false;
            }
            // This method does not set socketClient itself. The connection is opened by the
            // WebSocketConnector that is started here.
            new WebSocketConnector(_sdk, url, deviceId, _userId).start();
        }

        if (!netnew) {
            LogUtils.i("No new socket is actually created!");
        }
    }

    /**
     * This close does not block. The reference is cleared at once, so the next connect sees null
     * and opens a new socket.
     */
    public void disconnect() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CheckAliveSchedualService.pingSent = false;
        }
        if (getInstance().socketClient != null) {
            getInstance().socketClient.close();
            getInstance().socketClient = null;
        }
    }

    /**
     * This works like disconnect, but closeBlocking waits for the close to finish. If the wait is
     * interrupted, the reference is still cleared.
     */
    public void disconnectSync() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CheckAliveSchedualService.pingSent = false;
        }
        if (getInstance().socketClient != null) {
            try {
                getInstance().socketClient.closeBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getInstance().socketClient = null;
        }
    }

    /**
     * The flag is static, so its value outlives any single connection and is read by sendCommand
     * and recreateConnection.
     */
    public void setClosedByUser(boolean cls) {
        closedByUser = cls;
    }

    public boolean isClosedByUser() {
        return closedByUser;
    }

    /**
     * Returns 0 when the text was handed to the socket, and 1 when the user closed the link, the
     * network is down, there is no socket, or send threw. With no socket it starts a reconnect,
     * but jsonStr is neither queued nor resent, so that command is lost.
     */
    public int sendCommand(String jsonStr) {
        if (closedByUser) {
            LogUtils.d("Closed by user already");
            return 1;
        }
        if (!AppUtils.isNetworkAvailable()) {
            LogUtils.d("Network is net connected.");
            return 1;
        }
        if (socketClient == null) {
            LogUtils.i("Connection has shutdown, reconnect" + serverUrl);
            connect(sdk, serverUrl, userId, accessToken);
            return 1;
        } else {
            try {
                LogUtils.i("Connection send cmd" + jsonStr);
                getInstance().socketClient.send(jsonStr);
            } catch (Exception e) {
                LogUtils.w("Connection exception: " + e.getMessage());
                return 1;
            }
        }

        return 0;
    }

    public void setCallListener(CallListener2 listener) {
        this.callListener = listener;
    }

    /**
     * Does nothing when the network is down, when the SDK or its application is missing, or, on
     * API 21 and above, while CheckAliveSchedualService.inCall is set. On API 21 and above it also
     * resets pingSent before reconnecting.
     */
    public void recreateConnection() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(!AppUtils.isNetworkAvailable() || CheckAliveSchedualService.inCall){
                LogUtils.i("recreateConnection network unavaiable or incall mode.");
                return;
            }
            LogUtils.i("recreateConnection");
            CheckAliveSchedualService.pingSent = false;
        }else{
            if(!AppUtils.isNetworkAvailable()){
                LogUtils.i("recreateConnection network unavaiable or incall mode.");
                return;
            }
            LogUtils.i("recreateConnection");
        }
        if (sdk == null || sdk.application == null) {
            return;
        }
        // Hold a partial wake lock while the connection is rebuilt.
        PowerManager pm = (PowerManager)sdk.application.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rtcconnect");
        // The lock is taken with no timeout and is held through the sleep and the connect call.
        wakeLock.acquire();

        if (!closedByUser) {
            try {
                // This blocks the calling thread for one second before connect runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtils.i("recreateConnection after sleep do establish.");
            connect(sdk, serverUrl, userId, accessToken);
        }
        // The lock is released only if it is still held, whether or not a reconnect was attempted.
        if(wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    /**
     * Posts to the main Looper, so the toast can be shown whatever thread handleMessage runs on.
     */
    private void showToast(final String restr) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(restr, 2000);
            }
        });
    }
}
