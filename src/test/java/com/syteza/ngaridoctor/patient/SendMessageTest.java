/*
 * Checks the single-patient message screen opened from patient p001's profile for a logged-in
 * doctor 101. messageScreen logs in, opens the profile through the ARouter service, waits for it,
 * and taps ll_8 to reach SendSingleMessageActivity; both tests start from there. Each counts the
 * server's massMessages before sending, treating a missing array as zero, and compares afterwards.
 * A typed message adds one entry addressed to p001 and closes the screen; an empty one adds
 * nothing and shows the prompt.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.moduleservice.StartPatientInfoService;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From a patient's profile doctor 101 texts the patient: the message goes to that patient. An
 * empty message is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SendMessageTest {

    private static Host messageScreen() throws Exception {
        Host host = LoggedIn.open(null);
        ((StartPatientInfoService) ARouter.getInstance().build("/patient/startpatientinfosevice").navigation())
                .startPatientInfo(RuntimeEnvironment.getApplication(), "p001");
        // the profile opens once the patient has loaded
        host.until(() -> host.current() instanceof PatientInfoNewActivity);
        // ll_8 leads from the profile to the message screen; the assert right after fails if
        // anything else opened.
        host.step("click ll_8");
        assertEquals(SendSingleMessageActivity.class, host.current().getClass());
        return host;
    }

    @Test
    public void messageGoesToThePatient() throws Exception {
        Host host = messageScreen();
        host.step("type edtcontent Please come for a blood pressure check");
        // Counted before the send; the array is absent until the first message is stored, hence
        // the null check.
        JsonArray before = StandinServer.data().getAsJsonArray("massMessages");
        int count = before == null ? 0 : before.size();
        // Kept so that its finishing can still be checked after another screen takes over
        // current().
        Activity closing = host.current();
        host.step("click " + host.current().getString(R.string.ngr_patient_send));

        // has() is checked first because getAsJsonArray gives null while no message exists; the
        // wait also requires the screen to have finished.
        host.until(() -> StandinServer.data().has("massMessages") && StandinServer.data().getAsJsonArray("massMessages").size() > count
                && closing.isFinishing());
        JsonArray sent = StandinServer.data().getAsJsonArray("massMessages");
        // The newest message is the last entry appended.
        JsonObject message = sent.get(sent.size() - 1).getAsJsonObject();
        assertEquals("Please come for a blood pressure check", message.get("content").getAsString());
        // mpiIds is an array, and its first element must be the patient whose profile was opened.
        assertEquals("p001", message.getAsJsonArray("mpiIds").get(0).getAsString());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        Host host = messageScreen();
        JsonArray sent = StandinServer.data().getAsJsonArray("massMessages");
        int before = sent == null ? 0 : sent.size();
        host.step("click " + host.current().getString(R.string.ngr_patient_send));

        // Read again right after the click; the count must not have grown.
        sent = StandinServer.data().getAsJsonArray("massMessages");
        assertEquals(before, sent == null ? 0 : sent.size());
        // The prompt text comes from the app's resources, so the check follows the app's wording.
        assertTrue(host.screen(), host.screen().contains(host.current().getString(R.string.ngr_patient_please_input_content)));
    }
}
