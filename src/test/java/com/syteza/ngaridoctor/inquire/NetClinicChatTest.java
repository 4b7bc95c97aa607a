/*
 * Opens the net clinic chat through ARouter for a logged-in Host and checks what StandinServer
 * holds after steps in the UI. A sent message must land in the clinic's messages, a finish must
 * set orderStatus to 7, and a refusal must set it to 5 with the typed cancelReason. openChat
 * builds the route for a clinic id, waits for the menu mark to appear and hands the Host back.
 * Each test then polls the server's record with host.until before asserting, since the UI steps do
 * not wait for the server.
 */
package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Net clinic chat: the doctor's message is kept with the running clinic and finishing it from the
 * chat's menu completes it; refusing it from the same menu closes it with the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class NetClinicChatTest {

    /**
     * The sessionId extra is the clinic id prefixed with "nc", so clinic 41 gives "nc41"; clinicId
     * carries the bare number.
     */
    private static Host openChat(int clinicId) {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/inquire/netclinic/chat").withString("sessionId", "nc" + clinicId).withInt("clinicId", clinicId)
                .navigation(RuntimeEnvironment.getApplication());
        // the menu of a running clinic shows once the chat has loaded it
        host.find("•••");
        return host;
    }

    @Test
    public void sendThenFinish() throws Exception {
        Host host = openChat(41);
        host.step("type et_sendmessage Please upload your latest blood test");
        host.step("click btn_send");
        // The polls below re-read this same object, so they rely on it being the record the server
        // updates as requests arrive.
        JsonObject clinic = StandinServer.find("netClinics", "clinicId", 41);
        // messages may be absent before the first send, so the null check has to come before the
        // size check.
        host.until(() -> clinic.getAsJsonArray("messages") != null && clinic.getAsJsonArray("messages").size() > 0);
        assertEquals("Please upload your latest blood test",
                clinic.getAsJsonArray("messages").get(0).getAsJsonObject().get("msg").getAsString());

        // Finishing takes three taps in order: the menu, its finish item and the confirm button.
        host.step("click •••");
        host.step("click 完成门诊");
        host.step("click 确定");
        host.until(() -> clinic.get("orderStatus").getAsInt() == 7);
        assertEquals(7, clinic.get("orderStatus").getAsInt());
    }

    @Test
    public void refuseFromTheMenu() throws Exception {
        Host host = openChat(42);
        host.step("click •••");
        host.step("click 拒绝门诊");
        host.step("type et_reason Fully booked today");
        host.step("click btn_confirm");

        JsonObject clinic = StandinServer.find("netClinics", "clinicId", 42);
        // The wait ends once the refusal reaches the server, and only then are the status and the
        // typed reason compared.
        host.until(() -> clinic.get("orderStatus").getAsInt() == 5);
        assertEquals(5, clinic.get("orderStatus").getAsInt());
        assertEquals("Fully booked today", clinic.get("cancelReason").getAsString());
    }
}
