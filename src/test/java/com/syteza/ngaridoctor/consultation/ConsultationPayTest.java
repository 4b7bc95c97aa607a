/*
 * Signs doctor 102 in through LoginManager on an app that Host started, creates a consultation
 * from 101 that invites 102, opens its payment detail and taps accept. It waits until the server's
 * first result has exeStatus 1 and the screen shows 处理中, then checks both again from the
 * StandinServer data. The request goes out only after AppSession.doctor is set, so it carries
 * 102's session.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Paid consultation: the invited doctor (102, signed in on his own device) accepts it on its
 * payment detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationPayTest {

    @Test
    public void invitedDoctorAcceptsPaidConsultation() throws Exception {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000002", "doctor102", null);
        // the login's answer: the request below goes with its session
        host.until(() -> AppSession.doctor != null);
        // Lets the app finish the screens that follow the login before the request and the
        // navigation.
        host.settle(2000);
        // Uses the shared helper, so the consultation's shape matches the one its request screen
        // sends.
        int id = ConsultationScreensTest.request();
        ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", id).navigation();
        // the button shows once the detail has loaded
        host.step("click receive_consultation_undersolve_right");

        // Polls both the server and the screen: the state change reaches the server before the
        // page shows 处理中.
        host.until(() -> Doctors.meetClinic(id).getAsJsonArray("results").get(0).getAsJsonObject().get("exeStatus").getAsInt() == 1
                && host.screen().contains("处理中"));
        // Finds the consultation by its id among all kept ones; results holds one entry for the
        // one invited doctor. With no match, result stays null and the check below fails.
        JsonObject result = null;
        for (JsonElement e : StandinServer.data().getAsJsonArray("meetClinics")) {
            if (e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() == id) {
                result = e.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
            }
        }
        assertEquals(1, result.get("exeStatus").getAsInt());
        assertTrue(host.screen(), host.screen().contains("处理中"));
    }
}
