package com.tortalix.business.deptspatient.activity.patient_list;

import android.app.Application;
import android.content.Intent;

import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        WardRound.signIn("13800000000");

        PatientListActivity activity = WardRound.open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        String screen = WardRound.waitFor(activity, "王小红");

        assertTrue(screen, screen.contains("一病区") && screen.contains("李小明") && screen.contains("王小红"));
        assertTrue(screen, !screen.contains("赵大海"));
    }
}
