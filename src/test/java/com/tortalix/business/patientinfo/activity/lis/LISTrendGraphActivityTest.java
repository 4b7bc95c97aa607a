/*
 * Follows the trend path from a lab report to its graph. The report opens and shows its items, the
 * trend view's click queues an intent carrying the item code, and that intent opens
 * LISTrendGraphActivity. Robolectric's WebView loads no page, so the test fires the page-finished
 * callback itself. It then waits for the JavaScript URL the screen loads in reply, whose argument
 * holds the item's dated values.
 */
package com.tortalix.business.patientinfo.activity.lis;

import android.app.Application;
import android.content.Intent;

import com.tortalix.WardRound;
import com.tortalix.business.patientinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LIS trend: the trend button of a lab item on the report opens the item's graph, whose page is
 * handed the item's values over the report dates from the hospital server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LISTrendGraphActivityTest {

    @Test
    public void itemTrendHandsValuesOverDatesToTheGraph() throws Exception {
        WardRound.signIn("13800000000");
        Application app = RuntimeEnvironment.getApplication();
        LISDetailActivity report = WardRound.open(LISDetailActivity.class, new Intent(app, LISDetailActivity.class)
                .putExtra("patid", "P1").putExtra("catalog", "XCG").putExtra("name", "血常规").putExtra("date", LocalDate.now().minusDays(4).toString()));
        // Waits for the item row so the trend view exists before it is clicked.
        WardRound.waitFor(report, "白细胞");
        report.findViewById(R.id.iv_trend).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The code extra names the item the graph is drawn for.
        assertEquals("WBC", opened.getStringExtra("code"));

        LISTrendGraphActivity graph = WardRound.open(LISTrendGraphActivity.class, opened);
        ShadowWebView page = shadowOf(graph.webView);
        // the WebView tells the screen its graph page has loaded
        page.getWebViewClient().onPageFinished(graph.webView, page.getLastLoadedUrl());
        // Polls until the screen has loaded a javascript: URL into the WebView, the reply to the
        // page-finished callback above.
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> page.getLastLoadedUrl().startsWith("javascript:"));

        // Spaces are stripped so the match does not depend on how the JSON argument is spaced.
        String call = page.getLastLoadedUrl().replace(" ", "");
        // Values run from the older date to the newer one: 12.5 four days back, then 8.1 two days
        // back, the same report date the report was opened on.
        assertTrue(call, call.startsWith("javascript:findData(") && call.contains("{\"date\":\"" + LocalDate.now().minusDays(4) + "\",\"result\":\"12.5\"},{\"date\":\"" + LocalDate.now().minusDays(2) + "\",\"result\":\"8.1\"}"));
    }
}
