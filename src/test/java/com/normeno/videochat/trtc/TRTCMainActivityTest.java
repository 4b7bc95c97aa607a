package com.normeno.videochat.trtc;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.normeno.R;
import com.normeno.service.UploadTxVideoUrlService;
import com.syteza.ngaridoctor.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandinServer;
import standin.video.VodServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video consult recording: when the doctor hangs up the consult's video room, the room's recording
 * is looked up in the cloud VOD service (HTTPS) and its address saved to the consult. (Without
 * Robolectric's Conscrypt the JVM's TLS trusts the VOD stand-in's trust store.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TRTCMainActivityTest {
    private VodServer vod;

    @After
    public void tearDown() {
        vod.stop();
    }

    @Test
    public void recordingAddressIsSavedToTheConsult() throws Exception {
        vod = VodServer.launch();
        System.setProperty("javax.net.ssl.trustStore", vod.trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", VodServer.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/videochat/trtc_main").withInt("roomId", 8031).withString("userId", "13800000001")
                .withString("orderId", "31").navigation(host.current());
        Intent call = null;
        for (int i = 0; i < 100 && call == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            call = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<TRTCMainActivity> room = Robolectric.buildActivity(TRTCMainActivity.class, call).setup();
        String recording = vod.record("8031");
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the app started before the call
        }
        room.get().findViewById(R.id.hangup).performClick();
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadTxVideoUrlService.class, upload).create().startCommand(0, 1);

        JsonObject consult = StandinServer.find("consults", "consultId", 31);
        for (int i = 0; i < 60 && !consult.has("videoUrl"); i++) {
            host.settle(250);
        }
        assertEquals(recording, consult.get("videoUrl").getAsString());
    }
}
