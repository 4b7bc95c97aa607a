package com.normeno.videochat;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.consultation.ChatActivity;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.host.Host;
import com.welveno.http.HttpClient;

import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import standin.video.SignalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video conference of a consultation: from the consultation's chat the requesting doctor starts
 * the video; the server opens the consultation's meeting room, the doctor enters it on the video
 * screen and the invited doctor is offered the meeting's number and password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ConsultationConferenceTest {
    private SignalServer server;
    private IncomingVideoCallTest.Peer invited;

    @After
    public void tearDown() throws Exception {
        invited.closeBlocking();
        server.stop(1000);
    }

    @Test
    public void consultationVideoOpensTheRoomAndInvitesTheDoctors() throws Exception {
        server = SignalServer.launch();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Host host = Host.loggedIn();
        invited = new IncomingVideoCallTest.Peer(System.getProperty(SignalServer.URL_PROPERTY));
        invited.connectBlocking();
        invited.send("{\"topic\":\"REG\",\"endPoint\":{\"userId\":\"13800000002\"}}");
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p001");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDepart(11);
        meetClinic.setRequestDoctor(101);
        meetClinic.setRequestMode(1);
        RequestMeetClinicRequestBean target = new RequestMeetClinicRequestBean();
        target.targetOrgan = 1;
        target.targetDepart = 12;
        target.targetDoctor = 102;
        int id = HttpClient.getInstance().create(ConsultationApi.class)
                .requestConsultationWithOtherDocs(meetClinic, Collections.singletonList(target), new ArrayList<Otherdoc>())
                .blockingFirst().meetClinicId;

        // as the consultation's detail opens its chat
        ChatActivity.start(host.current(), "mc" + id, id, null);
        host.settle(3000);
        host.step("click " + app.getString(com.hyphenate.easeui.R.string.attach_conversation_video));
        host.step("click " + app.getString(com.syteza.ngaridoctor.consult.R.string.ngr_consult_roger));

        assertEquals(NemoVideoActivity.class, host.current().getClass());
        assertEquals(String.valueOf(910000 + id), VideoChatManager.getInstance().session.getConnectionInfo().sessionId);
        JsonObject invite = invited.next("CONFERENCE_INVITE");
        assertNotNull(invite);
        assertEquals(String.valueOf(910000 + id), invite.getAsJsonObject("payload").get("roomNumber").getAsString());
    }
}
