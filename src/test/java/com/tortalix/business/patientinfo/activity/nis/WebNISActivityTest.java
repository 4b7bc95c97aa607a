package com.tortalix.business.patientinfo.activity.nis;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.tortalix.WardRound;
import com.tortalix.business.patientinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NIS: the nursing chart shows one tab per nursing item the doctor chose to show, and no others;
 * the chart page's request for the patient's signs is answered into the page's callback.
 */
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

    @Test
    public void pageGetsThePatientsSigns() throws Exception {
        WardRound.signIn("13800000000");
        WebNISActivity activity = WardRound.open(WebNISActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebNISActivity.class)
                .putExtra("patid", "P1"));
        WebView webView = activity.findViewById(R.id.wv_nursing);
        // the page's script asks the app for the signs, as trend_nursing.html does
        NisJsBridge app = (NisJsBridge) shadowOf(webView).getJavascriptInterface("App");
        app.findData("cnursing", "body-signs", "{\"patid\":\"P1\"}", "0", "showSigns");
        WardRound.waitFor(activity, "never shown");

        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:showSigns(") && call.contains("24.8") && call.contains("2026-12-12"));
    }
}
