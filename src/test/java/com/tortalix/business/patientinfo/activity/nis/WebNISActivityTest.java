package com.tortalix.business.patientinfo.activity.nis;

import android.app.Application;
import android.content.Intent;

import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** NIS: the nursing chart shows one tab per nursing item the doctor chose to show, and no others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebNISActivityTest {

    @Test
    public void showsTheDoctorsChosenTabs() throws Exception {
        WardRound.signIn("13800000000");
        WebNISActivity activity = WardRound.open(WebNISActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebNISActivity.class)
                .putExtra("patid", "P1"));
        String screen = WardRound.waitFor(activity, "体重");

        assertTrue(screen, screen.contains("血压") && screen.contains("体重") && !screen.contains("血糖"));
    }
}
