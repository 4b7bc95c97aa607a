package com.syteza.ngaridoctor.patient;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In inquiry 31's chat with Zhao Min the doctor picks one of the forms kept under a custom key,
 * opens it for her and sends it: the chat's message to the patient carries the form's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FormSendTest {

    @Test
    public void pickedFormIsSentInTheChat() throws Exception {
        // The chat and form list are opened by route, so the test starts already logged in instead
        // of walking the login pages.
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/inquire/inquirechat").withString("userId", "c31").withInt("inquireId", 31)
                .navigation(RuntimeEnvironment.getApplication());
        // the chat that sends the form has loaded its inquiry
        host.screenWith("Cough for three days");
        ARouter.getInstance().build("/patient/writeform").withInt("bussType", 1).withString("customString", "transfer")
                .withString("mPatientName", "Zhao Min").withString("mpiId", "p001").withBoolean("canSendToPatient", true)
                .navigation(RuntimeEnvironment.getApplication());
        // As in the form list test, the loop climbs from the row's text to the ListView's direct
        // child before the item click.
        View row = host.find("Diabetes self-check");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.until(() -> host.current() instanceof FollowupFormDetail);

        assertEquals(host.screen(), FollowupFormDetail.class, host.current().getClass());
        host.step("click 发送");
        // Sending reaches the server later, so the test polls consult 31 until its messages array
        // exists and is non-empty.
        host.until(() -> {
            JsonArray sent = StandinServer.find("consults", "consultId", 31).getAsJsonArray("messages");
            return sent != null && sent.size() > 0;
        });
        JsonArray messages = StandinServer.find("consults", "consultId", 31).getAsJsonArray("messages");
        // The message text is a URI whose json query parameter holds the form. Uri.parse decodes
        // it before the checks.
        String form = Uri.parse(messages.get(0).getAsJsonObject().get("msg").getAsString()).getQueryParameter("json");
        assertTrue(form, form.contains("\"title\":\"Diabetes self-check\"") && form.contains("&assessId=a1&")
                && form.contains("&userId=p001&"));
    }
}
