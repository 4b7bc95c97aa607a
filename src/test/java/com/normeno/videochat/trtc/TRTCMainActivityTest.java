package com.normeno.videochat.trtc;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * Video consult recording: the doctor calls the patient from an inquiry's chat and hangs up; the
 * room's recording is looked up in the cloud VOD service (HTTPS) and its address saved to the
 * consult. (Without Robolectric's Conscrypt the JVM's TLS trusts the VOD stand-in's trust store.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TRTCMainActivityTest {

    @Test
    public void recordingAddressIsSavedToTheConsult() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 咨询;click Cough for three days;click 回复;click 更多;click 视频通话;click hangup").split(";")) {
            host.step(step);
        }
        JsonObject consult = StandinServer.find("consults", "consultId", 31);
        // the recording's address is saved, and the video screen has closed back to the chat
        host.until(() -> consult.has("videoUrl") && host.current() instanceof com.syteza.ngaridoctor.inquire.ChatActivityForInquire);
        assertTrue(host.screen(), host.current() instanceof com.syteza.ngaridoctor.inquire.ChatActivityForInquire
                && consult.get("videoUrl").getAsString().endsWith(".mp4"));
    }
}
