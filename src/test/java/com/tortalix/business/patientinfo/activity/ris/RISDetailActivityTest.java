/*
 * Opens one imaging report by patient, catalog and id after sign-in. It waits for the conclusion
 * text before checking the rest of the screen.
 */
package com.tortalix.business.patientinfo.activity.ris;

import android.app.Application;
import android.content.Intent;

import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** RIS: an imaging report opened from the list shows its part, findings and conclusion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RISDetailActivityTest {

    @Test
    public void showsReportFindingsAndConclusion() throws Exception {
        WardRound.signIn("13800000000");
        RISDetailActivity activity = WardRound.open(RISDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), RISDetailActivity.class)
                .putExtra("patid", "P1").putExtra("catalog", "DR").putExtra("id", "R1"));
        // Waiting for the conclusion makes sure the report has loaded. The part and findings are
        // then checked on the same screen text.
        String screen = WardRound.waitFor(activity, "右下肺炎");

        assertTrue(screen, screen.contains("胸部") && screen.contains("右下肺见片状阴影") && screen.contains("右下肺炎"));
    }
}
