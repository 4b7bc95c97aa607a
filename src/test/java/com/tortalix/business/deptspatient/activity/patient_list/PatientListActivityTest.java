package com.tortalix.business.deptspatient.activity.patient_list;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.tortalix.WardRound;
import com.tortalix.business.deptspatient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ward round: after sign-in the patient list is titled with the selected ward and its first tab
 * lists that ward's in-patients from the hospital server, not another ward's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatientListActivityTest {

    @Test
    public void listsTheSelectedWardsPatients() throws Exception {
        // Sign-in must come before the screen opens, because it points the app at the ward server
        // that the list loads from.
        WardRound.signIn("13800000000");

        PatientListActivity activity = WardRound.open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        // The list fills asynchronously, so this waits for the text and then returns every visible
        // text, one per line.
        String screen = WardRound.waitFor(activity, "王小红");

        assertTrue(screen, screen.contains("一病区") && screen.contains("李小明") && screen.contains("王小红"));
        assertTrue(screen, !screen.contains("赵大海"));
    }

    @Test
    public void swipingToAPageSelectsItsTab() throws Exception {
        WardRound.signIn("13800000000");

        PatientListActivity activity = WardRound.open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        // Waiting for the list first means the swipe happens on a loaded screen.
        WardRound.waitFor(activity, "王小红");
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(2);

        // The page is changed on the pager in code rather than by tapping a tab, so this checks
        // that the tab strip follows the pager: page 2 selects tab 2.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.v_tab)).getSelectedTabPosition());
    }
}
