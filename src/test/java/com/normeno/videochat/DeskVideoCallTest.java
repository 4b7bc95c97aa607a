package com.normeno.videochat;

import android.Manifest;
import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.nemo.module.BussnissType;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.remoteclinic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.video.SignalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video call from the cloud clinic desk: doctor 101 calls the requesting doctor of the patient
 * lined up for it; once that doctor answers, the desk takes doctor 101 into the call's meeting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class DeskVideoCallTest {
    private SignalServer server;
    private IncomingVideoCallTest.Peer requester;

    @After
    public void tearDown() throws Exception {
        requester.closeBlocking();
        server.stop(1000);
    }

    @Test
    public void answeredCallFromTheDeskEntersTheMeeting() throws Exception {
        server = SignalServer.launch();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Host host = Host.loggedIn();
        requester = new IncomingVideoCallTest.Peer(System.getProperty(SignalServer.URL_PROPERTY));
        requester.connectBlocking();
        requester.send("{\"topic\":\"REG\",\"endPoint\":{\"userId\":\"13800000002\"}}");

        ARouter.getInstance().build("/remoteclinic/main").navigation(host.current());
        host.settle(3000);
        host.step("click " + app.getString(R.string.ngr_remoteclinic_cloudclinic_action_call));
        host.step("click " + app.getString(R.string.ngr_remoteclinic_roger));
        JsonObject offer = requester.next("invite");
        assertNotNull(offer);
        assertEquals(BussnissType.APPOINTMENT.value(), offer.getAsJsonObject("payload").get("type").getAsInt());
        String ssid = offer.getAsJsonObject("payload").get("sessionId").getAsString();
        requester.send("{\"topic\":\"join\",\"payload\":{\"ssid\":\"" + ssid + "\"}}");
        host.settle(3000);

        assertEquals(NemoVideoActivity.class, host.current().getClass());
        assertEquals(ssid, VideoChatManager.getInstance().session.getConnectionInfo().sessionId);
        assertEquals(ConnectionInfo.BussType.TYPE_TODAYTODO, VideoChatManager.getInstance().session.getConnectionInfo().bussType);
    }
}
