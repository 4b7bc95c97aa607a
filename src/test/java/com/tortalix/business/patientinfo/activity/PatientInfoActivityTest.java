/*
 * Drives the patient page through WardRound. Each test signs in, opens PatientInfoActivity for a
 * patient id and a tab index, and waits until the screen text holds a marker. It then checks that
 * text, the next started activity or the selected tab. The order-detail test takes the intent
 * queued by a row click and opens OrderContentActivity from it, so the click must come before that
 * intent is read. The last test changes the app variant through VariantManager and sets it back in
 * a finally block, because the setting lasts beyond the test.
 */
package com.tortalix.business.patientinfo.activity;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.tortalix.WardRound;
import com.tortalix.business.patientinfo.R;
import com.tortalix.common.doctor.variant.VariantManager;
import com.tortalix.business.patientinfo.activity.order.OrderContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Patient info: the page loads the patient from the hospital server, titles itself with name and
 * bed and opens the asked tab (the doctor's orders with their state, the temporary ones first);
 * an order row opens that order's detail; an unknown patient shows the server's reason on the
 * load-fail view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatientInfoActivityTest {

    /**
     * Signs in first so the page's server requests run as that user. Tab index 2 is the tab the
     * first three tests wait on; their markers are order texts.
     */
    private PatientInfoActivity open(String patid) throws Exception {
        WardRound.signIn("13800000000");
        return WardRound.open(PatientInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class)
                .putExtra("patid", patid).putExtra("tabIndex", 2));
    }

    @Test
    public void showsPatientAndOrdersTab() throws Exception {
        // waitFor returns the screen's text once it holds the marker, so the assertions below read
        // the loaded page.
        String screen = WardRound.waitFor(open("P1"), "胸部正位片");

        assertTrue(screen, screen.contains("李小明 (3床)"));
        // One order and its state must be shown, and a further order text must be absent from the
        // same screen.
        assertTrue(screen, screen.contains("血常规") && screen.contains("已执行") && !screen.contains("阿莫西林颗粒 0.125g 口服 tid"));
    }

    @Test
    public void orderRowOpensItsDetail() throws Exception {
        PatientInfoActivity activity = open("P1");
        WardRound.waitFor(activity, "胸部正位片");
        WardRound.click(activity, "血常规");

        // Robolectric starts no activity by itself, so the intent queued by the row click is
        // opened here to build the detail screen.
        OrderContentActivity detail = WardRound.open(OrderContentActivity.class, shadowOf(activity).getNextStartedActivity());
        String screen = WardRound.waitFor(detail, "静脉采血");
        assertTrue(screen, screen.contains("已执行") && screen.contains("刘护士") && screen.contains("空腹"));
    }

    @Test
    public void unknownPatientShowsServersReason() throws Exception {
        // Patient P9 is unknown to the server, so the page waits for the failure text and not for
        // an order.
        String screen = WardRound.waitFor(open("P9"), "未找到数据");

        // The expected text is the server's message followed by the request path that failed.
        assertTrue(screen, screen.contains("未找到数据: cpatient/info"));
    }

    @Test
    public void fullVariantsNotesTabShowsNotesWithoutOpeningNursing() throws Exception {
        WardRound.signIn("13800000000");
        VariantManager.update(RuntimeEnvironment.getApplication(), "");
        try {
            PatientInfoActivity activity = WardRound.open(PatientInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PatientInfoActivity.class)
                    .putExtra("patid", "P1").putExtra("tabIndex", 6));
            WardRound.waitFor(activity, "便签");

            // The selected tab must be the requested index 6.
            assertEquals(6, ((TabLayout) activity.findViewById(R.id.v_tab)).getSelectedTabPosition());
            // Null means the tab showed its notes without starting any other screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restores the variant the other tests run under, even when an assertion above fails.
            VariantManager.update(RuntimeEnvironment.getApplication(), "ngari");
        }
    }
}
