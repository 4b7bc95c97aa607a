package com.normeno.call;

import com.ainemo.sdk.otf.NemoSDK;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.VideoSocketManager;
import com.normeno.nemo.module.BaseCmdBean;
import com.normeno.nemo.module.CallBean;
import com.normeno.nemo.module.CommonDataBean;
import com.normeno.nemo.module.CompleteClinicBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteBean;
import com.normeno.nemo.module.JoinBean;
import com.normeno.nemo.module.LineupBean;
import com.normeno.nemo.module.PingBean;
import com.normeno.nemo.module.RejectBean;
import com.normeno.nemo.module.RequestTxBean;
import com.normeno.videochat.CheckAliveSchedualService;
import com.normeno.videochat.VideoChatManager;
import com.syteza.ngaridoctor.utils.JsonParse;

import java.util.List;

/**
 * The doctor's video call: its state, and the signalling commands that place, answer, refuse and
 * end calls and meetings. Commands return 0 when they were handed to the socket, 1 otherwise.
 */
public class ConsultSession {
    private static final int IDLE = 0, DIALLING = 1, IN_CALL = 2;

    private final ConnectionInfo connectionInfo = new ConnectionInfo();
    /** Set by the screens before a video starts, so a second one is refused. */
    private boolean calling;
    private int callStatus = IDLE;
    private boolean finishedByPeer;

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public void setCallStatus(int status) {
        callStatus = status;
        CheckAliveSchedualService.inCall = status == IN_CALL;
        if (status == IDLE) {
            calling = false;
        }
    }

    public boolean isInCall() {
        return callStatus != IDLE;
    }

    public boolean isFinishedByPeer() {
        return finishedByPeer;
    }

    public void setFinishedByPeer(boolean finishedByPeer) {
        this.finishedByPeer = finishedByPeer;
    }

    public boolean isOnline() {
        return VideoSocketManager.getInstance().socketClient != null && VideoSocketManager.getInstance().socketClient.isOpen();
    }

    /** Calls a cloud clinic peer; its answer comes back as invite_doBack. */
    public void call(EndPoint to, CallBean.CallData data, int bussType) {
        connectionInfo.bussType = bussType;
        connectionInfo.peer = to;
        setCallStatus(DIALLING);
        calling = true;
        CallBean bean = new CallBean();
        bean.topic = "invite";
        bean.endPoint = to;
        bean.payload = data;
        send(bean);
    }

    public void call(EndPoint to) {
        call(to, null, ConnectionInfo.BussType.TYPE_CLOUD);
    }

    public void joinP2p(JoinBean.JoinData data) {
        connectionInfo.sessionId = data.ssid;
        setCallStatus(IN_CALL);
        calling = true;
        JoinBean bean = new JoinBean();
        bean.topic = "join";
        bean.payload = data;
        send(bean);
    }

    public void rejectP2p(EndPoint to, RejectBean.RejectData data) {
        RejectBean bean = new RejectBean();
        bean.topic = "reject";
        bean.endPoint = to;
        bean.payload = data;
        send(bean);
        setCallStatus(IDLE);
    }

    public void rejectInvite(EndPoint self, String reason) {
        send(new Command("CONFERENCE_REJECT", self, reason));
        setCallStatus(IDLE);
    }

    /** Ends the running call; the listeners hear event 0x8. */
    public void hangUp() {
        if (callStatus == IDLE) {
            return;
        }
        send(new Command("hangup", connectionInfo.peer, connectionInfo.sessionId));
        // Idle first: the SDK reports the hang-up back, and that report must find nothing to end.
        setCallStatus(IDLE);
        NemoSDK.getInstance().hangup();
        VideoChatManager.getInstance().dispatch(VideoChatManager.EVENT_CALL_END, null);
    }

    /** Drops a call that was answered elsewhere, without signalling. */
    public void cancel() {
        setCallStatus(IDLE);
    }

    public void joinMeeting(String displayName, String number, String password, int bussType) {
        connectionInfo.bussType = bussType;
        connectionInfo.sessionId = number;
        calling = true;
        setCallStatus(IN_CALL);
        NemoSDK.getInstance().makeCall(displayName, number, password);
    }

    public void joinMeeting(String displayName, String number, String password, CommonDataBean data, int bussType) {
        connectionInfo.busId = data.busId;
        joinMeeting(displayName, number, password, bussType);
    }

    /** Opens the meeting and invites the endpoints to it (a talk video rings them as a call). */
    public void startMeeting(String displayName, String number, String password, List<EndPoint> endPoints, Object data, int bussType) {
        if (data instanceof CommonDataBean) {
            joinMeeting(displayName, number, password, (CommonDataBean) data, bussType);
        } else {
            joinMeeting(displayName, number, password, bussType);
        }
        InviteBean bean = new InviteBean();
        bean.topic = bussType == ConnectionInfo.BussType.TYPE_TALK ? "CONFERENCE_CALL" : "CONFERENCE_INVITE";
        bean.endPoints = endPoints;
        bean.payload = data;
        send(bean);
    }

    public void startVideo(String displayName, String roomId, String password) {
        joinMeeting(displayName, roomId, password, ConnectionInfo.BussType.TYPE_INQUIRE);
    }

    /** Tells the patient's side that the doctor opened the Tencent room. */
    public void send(RequestTxBean.Endpoint endPoint) {
        RequestTxBean bean = new RequestTxBean();
        bean.topic = "TX_RTC_START_INVOKE";
        bean.endPoint = endPoint;
        send(bean);
    }

    public void reject(RequestTxBean.Endpoint endPoint) {
        RequestTxBean bean = new RequestTxBean();
        bean.topic = "TX_RTC_REFUSE";
        bean.endPoint = endPoint;
        send(bean);
        setCallStatus(IDLE);
    }

    public void sendPing() {
        PingBean bean = new PingBean();
        bean.topic = "ping";
        send(bean);
    }

    public void sendLineup(String loginId, LineupBean.LineupData data, String action) {
        data.action = action;
        LineupBean bean = new LineupBean();
        bean.topic = "QUEUE";
        bean.endPoint = new EndPoint(loginId, null);
        bean.payload = data;
        send(bean);
    }

    public void completeClinic(EndPoint to, CompleteClinicBean.Param param) {
        CompleteClinicBean bean = new CompleteClinicBean();
        bean.topic = "COMPLETE_CLINIC";
        bean.endPoint = to;
        bean.payload = param;
        send(bean);
    }

    /** 2 = online for cloud clinic calls, 0 = offline; the server answers with rtcStatus. */
    public int setOnlineStatus(int status) {
        return send(new Command("rtcStatus", null, status));
    }

    /** A command with no bean of its own. */
    static class Command extends BaseCmdBean {
        public EndPoint endPoint;
        public Object payload;

        Command(String topic, EndPoint endPoint, Object payload) {
            this.topic = topic;
            this.endPoint = endPoint;
            this.payload = payload;
        }
    }

    private int send(Object command) {
        return VideoSocketManager.getInstance().sendCommand(JsonParse.getInstance().getJsonFromObject(command));
    }
}
