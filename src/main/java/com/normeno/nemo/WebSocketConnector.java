/*
 * Runs on its own thread to open a WebSocket to a signalling server chosen from the build
 * environment, then registers the user for a fixed set of call topics. The shared connection lives
 * in the VideoSocketManager singleton: socketClient holds the active client, and callSocketClient
 * holds the one that last closed. run() rebuilds the URL, stores a new client and blocks until the
 * handshake ends. onOpen closes the previous client and sends the REG message, and incoming
 * messages go to the manager. onClose keeps the closed client, reports the user offline and asks
 * the manager to reconnect, while the static connecting flag marks a connection attempt in
 * progress.
 */
package com.normeno.nemo;

import android.content.Intent;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.AppUtils;
import com.syteza.ngaridoctor.utils.EnvironmentConfig;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.RegisterBean;
import com.normeno.nemo.module.RegisterTxBean;

import java.net.URI;
import java.util.ArrayList;

import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

public class WebSocketConnector extends Thread {
    /**
     * Volatile so writes from the constructor's thread, this thread and the socket callbacks are
     * seen across threads.
     */
    public static volatile boolean connecting = false;
    /**
     * Read once when the class loads; initServerUrl compares it against each environment constant.
     */
    private static DevelopmentEnvironment environment = EnvironmentConfig.environment;
    private static String serverUrl;

    static {
//        环境不一样，服务器地址用的就不一样
        initServerUrl();
    }

    /**
     * Each known environment maps to one URL; an environment not listed keeps whatever serverUrl
     * held before. A set system property then takes priority over either.
     */
    public static void initServerUrl() {
        if (environment == DevelopmentEnvironment.Release) {
            serverUrl = "ws://203.0.113.1:9090/";
        } else if (environment == DevelopmentEnvironment.Operate || environment == DevelopmentEnvironment.PreRelease || environment == DevelopmentEnvironment.PreView) {
            serverUrl = "ws://203.0.113.2:9090/";
        } else if (environment == DevelopmentEnvironment.Test) {
            serverUrl = "ws://test.example:9290/";
        } else if (environment == DevelopmentEnvironment.DevTest) {
//            开发测试
            serverUrl = "ws://203.0.113.3:9090/";
        } else if (environment == DevelopmentEnvironment.Develop) {
            serverUrl = "ws://203.0.113.4:9690/";
        } else if (environment == DevelopmentEnvironment.FEATURE1) {
            serverUrl = "ws://203.0.113.4:9690/";
        } else if (environment == DevelopmentEnvironment.FEATURE4) {
            serverUrl = "ws://203.0.113.5:10390/";
        } else if (environment == DevelopmentEnvironment.FEATURE5) {
            serverUrl = "ws://203.0.113.5:9590/";
        } else if (environment == DevelopmentEnvironment.FEATURE3) {
            serverUrl = "ws://203.0.113.6:9090/";
        } else if (environment == DevelopmentEnvironment.Nnzhys) {
            serverUrl = "ws://region.example:9190/";
        } else if (environment == DevelopmentEnvironment.Zxyy) {
            serverUrl = "ws://203.0.113.7:9090/";
        } else if (environment == DevelopmentEnvironment.ZlysPreRelease) {
            serverUrl = "ws://203.0.113.8:9090/";
        } else if (environment == DevelopmentEnvironment.Zlys) {
            serverUrl = "ws://203.0.113.9:9090/";
        }
        // A setting points the socket at another server, e.g. one on this machine.
        serverUrl = System.getProperty("ngr.videosocket", serverUrl);
        LogUtils.i(serverUrl);
    }

    private NemoSDKForNgari sdk;
    private String userId, tokenId,roleId;

    /**
     * Sets connecting to true as soon as the object is built, before start(), so the attempt
     * counts as in progress from that point.
     */
    public WebSocketConnector(NemoSDKForNgari nemoSDKForNgari, String userId, String tokenId, String roleId) {
        this.sdk = nemoSDKForNgari;
        this.userId = userId;
        this.tokenId = tokenId;
        this.roleId=roleId;
        connecting = true;
    }

    @Override
    public void run() {
        super.run();
        try {
            // The URL is rebuilt on every run, so a system property changed since class load takes
            // effect.
            initServerUrl();
            URI uri = new URI(serverUrl);
            // Draft_6455 is the standard WebSocket protocol version; the client is stored in the
            // manager before connecting so that its callbacks can find it there.
            VideoSocketManager.getInstance().socketClient = new RegisterSocketClient(uri, new org.java_websocket.drafts.Draft_6455(), userId, tokenId,roleId);
            VideoSocketManager.getInstance().setClosedByUser(false);
            // connectBlocking returns false when the handshake does not succeed; the stored
            // reference is then dropped.
            if (!VideoSocketManager.getInstance().socketClient.connectBlocking()) {
                VideoSocketManager.getInstance().socketClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoSocketManager.getInstance().socketClient = null;
            connecting = false;
        }
    }

    private void sendConnectStatus(int status) {
        // Sent as a local broadcast, so it stays within this app; onOpen sends status 1.
        android.support.v4.content.LocalBroadcastManager localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(sdk.application);
        Intent intent = new Intent("android.intent.action.WRBRTC_CONNECT_CHANGE");
        intent.putExtra("status", status);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps its own copies of the identifiers because onOpen builds the REG message from them.
     */
    public class RegisterSocketClient extends org.java_websocket.client.WebSocketClient {
        private String userId, tokenId,roleId;

        public RegisterSocketClient(URI serverUri, Draft draft, String userId, String tokenId, String roleId) {
            super(serverUri, draft);
            this.userId = userId;
            this.tokenId = tokenId;
            this.roleId=roleId;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            LogUtils.i("onOpen");
            // A client kept by onClose is closed once a new connection opens, leaving at most one
            // of the two references set.
            if (VideoSocketManager.getInstance().callSocketClient != null) {
                VideoSocketManager.getInstance().callSocketClient.close();
                VideoSocketManager.getInstance().callSocketClient = null;
            }
            sendConnectStatus(1);
            RegisterBean bean = new RegisterBean();
            bean.topic = "REG";
            EndPoint point = new EndPoint();
            point.userId = userId;
            point.tokenId = tokenId;
            point.roleId=roleId;
            point.appType = "2";
            point.appVersion = AppUtils.getVersionName();
            // The fixed code strings and the in-video flag, "1" or "0" from the SDK's current
            // state, go into the endpoint that the server registers.
            point.isInVideo = (sdk.isInVideo() ? "1" : "0");
            point.client = "3";
            point.version = "0";
            bean.endPoint = point;
            // These are the topics this connection subscribes to in the REG message.
            ArrayList<String> list = new ArrayList<>();
            list.add("missedCalls");
            list.add("invite");
            list.add("cancel");
            list.add("reject");
            list.add("CONFERENCE_INVITE");
            list.add("CONFERENCE_ACCEPT");
            list.add("CONFERENCE_CANCEL");
            list.add("CONFERENCE_REJECT");
            list.add("CONFERENCE_QUIT");
            list.add("CONFERENCE_CALL");
            list.add("TX_RTC_REFUSE");
            list.add("TX_RTC_SHUTDOWN_RES");
            bean.topics = list;
            RegisterTxBean txBean = new RegisterTxBean();
            txBean.topic = "TX_RTC_REG";
            txBean.endPoint = new RegisterTxBean.Endpoint();
            txBean.endPoint.userId = userId;
            // If the socket drops before the send, the exception is only logged; connecting is
            // still cleared below.
            try {
                LogUtils.e("REG Server");
//                发送注册消息
                VideoSocketManager.getInstance().socketClient.send(JsonParse.getInstance().getJsonFromObject(bean));
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
            }
            connecting = false;
        }

        @Override
        public void onMessage(String message) {
            LogUtils.i("onMessage:" + message);
            // The raw text of each message replaces sessionTag before the manager handles it.
            VideoSocketManager.sessionTag = message;
            VideoSocketManager.getInstance().handleMessage(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            connecting = false;
            LogUtils.i("Connection closed by " + (remote ? "remote peer" : "us"));
            LogUtils.i("Connection closed by reason " + reason);
            // The closed client is kept in callSocketClient, so the next onOpen can close it, and
            // socketClient is cleared for the new one.
            VideoSocketManager.getInstance().callSocketClient = VideoSocketManager.getInstance().socketClient;
            VideoSocketManager.getInstance().socketClient = null;
//            关闭socket的时候，需要通知上层，用户已经离线
            sdk.listener.onOffline();
            // Reconnection starts only after the offline notice has been sent.
            VideoSocketManager.getInstance().recreateConnection();
        }

        @Override
        public void onError(Exception ex) {
            LogUtils.i("onError: " + ex.getMessage());
            // An error clears the active client and reports offline only when both the SDK and its
            // listener are set; it does not start a reconnect here.
            VideoSocketManager.getInstance().socketClient = null;
            if (sdk != null && sdk.listener != null)
                sdk.listener.onOffline();
        }
    }
}
