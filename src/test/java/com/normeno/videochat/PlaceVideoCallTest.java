/*
 * Tests the outgoing side of a call. The app, registered as ME through VideoChatManager, calls
 * PEER, and an IncomingVideoCallTest.Peer socket acts as the callee. setUp mirrors that test's
 * setUp and also subscribes a listener that records each reject and invite-response event as
 * "event:data" in a queue. place() starts the call and returns the invite the callee receives.
 * Each test then answers it with join or reject and reads the event that follows. tearDown removes
 * the listener before closing the app socket, the peer and the server.
 */
package com.normeno.videochat;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;
import com.normeno.call.CallListener2;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.VideoSocketManager;
import com.normeno.nemo.module.BussnissType;
import com.normeno.nemo.module.CallBean;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.InviteRespBean;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.utils.JsonParse;

import eh.entity.base.Doctor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
 * Doctor 101 places a cloud clinic video call to doctor 102 through the signalling stand-in, as
 * the cloud clinic screen does: the callee is offered the call with the caller's card and
 * answers, or refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PlaceVideoCallTest {
    private static final String ME = "13800000001", PEER = "13800000002";
    private SignalServer server;
    private IncomingVideoCallTest.Peer callee;
    /**
     * The listener writes to it, possibly off the test thread, and the tests poll it with a 5 s
     * timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final CallListener2 listener = new CallListener2() {
        @Override
        public boolean onCallEvent(int event, String data) {
            events.add(event + ":" + data);
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppBootstrap.init2(app);
        // Reflection sets the bootstrap's appContext to this test's application, as
        // IncomingVideoCallTest does.
        Field appContext = AppBootstrap.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(AppBootstrap.getInstance(), app);
        StandinServer.start();
        AppSession.doctorId = "101";
        // Doctor 101 is loaded from the server data, and its name is the one place() expects on
        // the offer's card.
        AppSession.doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 101).toString(), Doctor.class);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        server = SignalServer.launch();
        VideoChatManager.getInstance().register(ME, "1", "doctor");
        // One mask subscribes the listener to both events, with the two constants OR-ed together.
        VideoChatManager.getInstance().addListener(listener, VideoChatManager.EVENT_REJECT | VideoChatManager.EVENT_INVITE_RESPONSE);
        callee = new IncomingVideoCallTest.Peer(System.getProperty(SignalServer.URL_PROPERTY));
        assertTrue(callee.connectBlocking());
        callee.send("{\"topic\":\"REG\",\"endPoint\":{\"userId\":\"" + PEER + "\"}}");
        long end = System.currentTimeMillis() + 5000;
        // This wait only sleeps and does not drain the main looper, and it fails after 5 s.
        while (!(server.isRegistered(ME) && server.isRegistered(PEER))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        VideoChatManager.getInstance().removeListener(listener);
        VideoSocketManager.getInstance().setClosedByUser(true);
        VideoSocketManager.getInstance().disconnectSync();
        VideoChatManager.getInstance().release();
        callee.closeBlocking();
        server.stop(1000);
    }

    /** Calls doctor 102 for an online cloud clinic and returns the offer the callee got. */
    private JsonObject place() throws Exception {
        // Call data of the online business type for clinic tc501, carrying the caller's own name
        // on the outDoc card.
        CallBean.CallData data = new CallBean.CallData();
        data.type = BussnissType.ONLINE.value();
        data.param2 = new CallBean.Param2();
        data.param2.telClinicId = "tc501";
        data.param2.outDoc = new CallBean.OutDoc();
        data.param2.outDoc.doctorName = AppSession.doctor.getName();
        // Dials PEER with endpoint type "2" as a cloud call, and the session must report in-call
        // right away, before any answer.
        VideoChatManager.getInstance().session.call(new EndPoint(PEER, "2"), data, ConnectionInfo.BussType.TYPE_CLOUD);
        assertTrue(VideoChatManager.getInstance().session.isInCall());
        JsonObject offer = callee.next("invite");
        assertNotNull(offer);
        // The offer must carry doctor 101's name from AppSession and ME as the caller's userId.
        assertEquals("Wang Lin", offer.getAsJsonObject("payload").getAsJsonObject("outDoc").get("doctorName").getAsString());
        assertEquals(ME, offer.getAsJsonObject("payload").getAsJsonObject("outDoc").get("userId").getAsString());
        return offer;
    }

    @Test
    public void placedCallIsOfferedAndAnswered() throws Exception {
        // The offer's sessionId is the ssid the callee's answer must quote.
        String ssid = place().getAsJsonObject("payload").get("sessionId").getAsString();

        // join with that ssid is the callee answering, and the listener must receive it as an
        // invite response.
        callee.send("{\"topic\":\"join\",\"payload\":{\"ssid\":\"" + ssid + "\"}}");
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event.startsWith(VideoChatManager.EVENT_INVITE_RESPONSE + ":"));
        // substring(2) drops a one-digit event number and its colon before parsing the rest as
        // InviteRespBean.
        InviteRespBean answer = JsonParse.getInstance().getObjectFromJson(event.substring(2), InviteRespBean.class);
        assertEquals(1, answer.payload.status);
        assertEquals(ssid, answer.payload.ssid);
    }

    @Test
    public void calleeRefusingEndsTheDialling() throws Exception {
        String ssid = place().getAsJsonObject("payload").get("sessionId").getAsString();

        // reject addressed to ME with the same ssid, after which the session must be neither in a
        // call nor calling.
        callee.send("{\"topic\":\"reject\",\"endPoint\":{\"userId\":\"" + ME + "\"},\"payload\":{\"ssid\":\"" + ssid + "\"}}");
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event.startsWith(VideoChatManager.EVENT_REJECT + ":"));
        assertFalse(VideoChatManager.getInstance().session.isInCall());
        assertFalse(VideoChatManager.getInstance().session.isCalling());
    }
}
