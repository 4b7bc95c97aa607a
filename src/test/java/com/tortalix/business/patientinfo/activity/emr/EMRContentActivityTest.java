package com.tortalix.business.patientinfo.activity.emr;

import android.app.Application;
import android.content.Intent;

import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EMR: a record opened from the list is read from the hospital server into its page once the page has loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EMRContentActivityTest {

    @Test
    public void recordIsHandedToItsPage() throws Exception {
        WardRound.signIn("13800000000");
        EMRContentActivity record = WardRound.open(EMRContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), EMRContentActivity.class)
                .putExtra("patid", "P1").putExtra("id", "M3").putExtra("title", "入院记录"));
        ShadowWebView page = shadowOf(record.webView);
        // the WebView tells the screen its record page has loaded
        page.getWebViewClient().onPageFinished(record.webView, page.getLastLoadedUrl());
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> page.getLastLoadedUrl().startsWith("javascript:"));

        String call = page.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:loadContent(") && call.contains("查体：双肺可闻及湿啰音。"));
    }
}
