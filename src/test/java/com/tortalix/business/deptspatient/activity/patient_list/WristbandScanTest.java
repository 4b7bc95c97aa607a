package com.tortalix.business.deptspatient.activity.patient_list;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syteza.ngaridoctor.host.Host;
import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ward round: the scanner hands the patient list a wristband's code and the app opens that
 * patient's record; a code the hospital server doesn't know opens nothing and shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class WristbandScanTest {

    private Intent scan(String code) throws Exception {
        WardRound.signIn("13800000000");
        PatientListActivity activity = WardRound.open(PatientListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class));
        WardRound.waitFor(activity, "李小明");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the scanner's part: the tree has no scan module, so the test opens the scan for the list and hands back the code
        Intent scanner = new Intent("scan");
        activity.startActivityForResult(scanner, 2);
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("scanResult", code));
        WardRound.waitFor(activity, "never shown");
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void scannedWristbandOpensThePatient() throws Exception {
        Intent opened = scan("ZY0001");

        assertEquals("com.tortalix.business.patientinfo.activity.PatientInfoActivity", opened.getComponent().getClassName());
        assertEquals("P1", opened.getStringExtra("patid"));
    }

    @Test
    public void unknownWristbandOpensNothingAndSaysSo() throws Exception {
        assertNull(scan("ZY9999"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.tortalix.common.R.id.message);
        assertTrue(toast.getText().toString(), toast.getText().toString().contains("未找到数据"));
    }
}
