/*
 * Opens the tab selection screen after sign-in, waits for the listed nursing items, and then
 * presses the title bar's right view to save. Once the screen finishes, the test reads the first
 * body WardServer recorded for doctor/save-personaltypeset. It also checks the result the screen
 * set for its caller.
 */
package com.tortalix.business.patientinfo.activity.nis;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ward.WardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NIS tab choice: the selection page lists the doctor's shown and hidden nursing items; saving
 * stores the choice for the doctor on the hospital server and hands the shown tabs back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NISTabSelectActivityTest {

    @Test
    public void savesTheChoiceForTheDoctor() throws Exception {
        WardRound.signIn("13800000000");
        NISTabSelectActivity activity = WardRound.open(NISTabSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NISTabSelectActivity.class));
        String screen = WardRound.waitFor(activity, "血糖");
        assertTrue(screen, screen.contains("血压") && screen.contains("体重"));

        // The right view's id comes from the common module's R, not this module's.
        activity.findViewById(com.tortalix.common.R.id.tv_right).performClick();
        // The screen finishes after the save answer. Waiting for that keeps the recorded body and
        // the result in place before they are read.
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> activity.isFinishing());

        JsonObject saved = WardServer.written("doctor/save-personaltypeset").get(0).getAsJsonObject();
        assertEquals("D01", saved.get("ysdm").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Two tabs come back as parcelables in the tabList extra.
        assertEquals(2, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("tabList").size());
    }
}
