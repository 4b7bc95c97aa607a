package com.tortalix.business.patientinfo.activity.lis;

import android.app.Application;
import android.content.Intent;

import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static org.junit.Assert.assertTrue;

/**
 * LIS: a lab report opened from the list loads its report dates, preselects the clicked date and
 * shows that date's results with reference ranges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LISDetailActivityTest {

    @Test
    public void showsTheClickedDatesResults() throws Exception {
        WardRound.signIn("13800000000");
        LISDetailActivity activity = WardRound.open(LISDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), LISDetailActivity.class)
                .putExtra("patid", "P1").putExtra("catalog", "XCG").putExtra("name", "血常规").putExtra("date", LocalDate.now().minusDays(4).toString()));
        String screen = WardRound.waitFor(activity, "血红蛋白");

        assertTrue(screen, screen.contains("白细胞") && screen.contains("12.5") && screen.contains("110-160 g/L"));
    }
}
