/*
 * Tests the incoming side of a video call for doctor 101 against a SignalServer socket server.
 * setUp points the bootstrap at this test's application and loads doctor 101 from StandinServer
 * into AppSession. It then grants camera and microphone, registers the app as ME through
 * VideoChatManager, and connects a Peer that registers as the other user. Each test calls ring()
 * to send an invite and open the IncomingCallActivity the app starts, then answers, hangs up or
 * cancels through the peer. The Peer queues every JSON message it receives so tests can wait for a
 * topic, and waitFor polls conditions while draining the main looper. tearDown closes the app's
 * socket before the peer and the server.
 */
package com.normeno.videochat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normeno.R;
import com.normeno.nemo.VideoSocketManager;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.utils.JsonParse;

import eh.entity.base.Doctor;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.StandinServer;
import standin.video.SignalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming video call of doctor 101: doctor 102 calls through the signalling stand-in, the
 * ringing screen shows the caller, and the call is answered and then ended by the caller; or the
 * caller gives up while it rings.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class IncomingVideoCallTest {
    /**
     * User id the app registers under, and every message the Peer sends is addressed to it.
     */
    private static final String ME = "13800000001";
    private SignalServer server;
    /**
     * Connected anew in each setUp and closed in tearDown.
     */
    private Peer caller;

    /** Doctor 102's side of the signalling socket. */
    static class Peer extends WebSocketClient {
        /**
         * The socket's thread fills it and next() drains it on the test thread, so it is a
         * blocking queue.
         */
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

        Peer(String url) throws Exception {
            super(new URI(url));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            // Each frame is parsed as a JSON object, and a frame that is not an object throws here
            // on the socket thread.
            received.add(new JsonParser().parse(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        /**
         * Consumes and drops messages of other topics and returns the first one whose topic
         * matches. Each poll waits up to 5 s, so null means 5 s passed after the last message with
         * nothing new; the total wait can run longer while other messages keep arriving.
         */
        JsonObject next(String topic) throws InterruptedException {
            for (JsonObject m; (m = received.poll(5, TimeUnit.SECONDS)) != null; ) {
                if (topic.equals(m.get("topic").getAsString())) {
                    return m;
                }
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppBootstrap.init2(app);
        // The bootstrap keeps the first test's application; calls from the socket thread must
        // reach this test's one.
        Field appContext = AppBootstrap.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(AppBootstrap.getInstance(), app);
        StandinServer.start();
        // Doctor 101's record is read from the server data with the app's Jackson mapper, so the
        // session holds the same doctor the server has.
        Doctor doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 101).toString(), Doctor.class);
        UserInfoResponse.Properties properties = new UserInfoResponse.Properties();
        properties.setDoctor(doctor);
        UserInfoResponse.Body body = new UserInfoResponse.Body();
        body.setProperties(properties);
        UserInfoResponse info = new UserInfoResponse();
        info.setBody(body);
        AppSession.doctorId = "101";
        AppSession.doctor = doctor;
        // The doctor is wrapped in the UserInfoResponse body and properties shape that
        // saveUserInfo takes.
        AppSession.getInstance().saveUserInfo(info);
        // Granted up front so the call screens find camera and audio permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // Launched before register connects the app's socket. The Peer reads the server's URL from
        // the system property SignalServer publishes.
        server = SignalServer.launch();
        VideoChatManager.getInstance().register(ME, "1", "doctor");
        caller = new Peer(System.getProperty(SignalServer.URL_PROPERTY));
        assertTrue(caller.connectBlocking());
        // Registers the peer as the second user id. The wait below runs until the server knows
        // both ids, so the invite from ring() can be routed.
        caller.send("{\"topic\":\"REG\",\"endPoint\":{\"userId\":\"13800000002\"}}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.isRegistered(ME) && server.isRegistered("13800000002");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Closed and waited for, so the old socket's close cannot touch the next test's socket.
        VideoSocketManager.getInstance().setClosedByUser(true);
        VideoSocketManager.getInstance().disconnectSync();
        VideoChatManager.getInstance().release();
        // The peer and the server close last, after the app's side has been released.
        caller.closeBlocking();
        server.stop(1000);
    }

    private IncomingCallActivity ring() throws Exception {
        // Invite addressed to ME. The outDoc doctorName in its payload is the caller name the
        // ringing screen must show, checked below.
        caller.send("{\"topic\":\"invite\",\"endPoint\":{\"userId\":\"" + ME + "\"},"
                + "\"payload\":{\"type\":2,\"param2\":{\"outDoc\":{\"doctorName\":\"Chen Yu\"}}}}");
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // The app starts the ringing screen itself, and waitFor polls the shadow application for
        // the next started intent.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(IncomingCallActivity.class.getName(), started[0].getComponent().getClassName());
        // Robolectric does not launch a started intent, so the activity is built from that intent
        // and set up here.
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, started[0]).setup().get();
        assertEquals("Chen Yu", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        return screen;
    }

    @Test
    public void offeredCallRingsIsAnsweredAndEndsWhenTheCallerHangsUp() throws Exception {
        final IncomingCallActivity screen = ring();

        screen.findViewById(R.id.acceptcall).performClick();
        // Accepting must send invite_doBack back to the caller with status 1, and the session must
        // then be in a call.
        JsonObject answer = caller.next("invite_doBack");
        assertNotNull(answer);
        assertEquals(1, answer.getAsJsonObject("payload").get("status").getAsInt());
        assertTrue(VideoChatManager.getInstance().session.isInCall());

        // After the caller hangs up, the screen must finish and the session must leave the in-call
        // state.
        caller.send("{\"topic\":\"hangup\",\"endPoint\":{\"userId\":\"" + ME + "\"}}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertFalse(VideoChatManager.getInstance().session.isInCall());
    }

    @Test
    public void answeredCallOutlastsTheRingingTimeout() throws Exception {
        final IncomingCallActivity screen = ring();

        screen.findViewById(R.id.acceptcall).performClick();
        assertNotNull(caller.next("invite_doBack"));
        // Moves the main looper clock on by 91 s while the call is answered. The screen must stay
        // open and the call must continue.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(91));

        assertFalse(screen.isFinishing());
        assertTrue(VideoChatManager.getInstance().session.isInCall());

        // The caller hangs up so the call ends before tearDown runs.
        caller.send("{\"topic\":\"hangup\",\"endPoint\":{\"userId\":\"" + ME + "\"}}");

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void callerGivingUpStopsTheRinging() throws Exception {
        final IncomingCallActivity screen = ring();

        // cancel is sent while the call still rings, before any accept.
        caller.send("{\"topic\":\"cancel\",\"endPoint\":{\"userId\":\"" + ME + "\"}}");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertFalse(VideoChatManager.getInstance().session.isInCall());
    }

    /**
     * Polls the condition every 20 ms for up to 5 s and drains the main looper each round so work
     * posted from the socket thread runs. On timeout the assertion fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
