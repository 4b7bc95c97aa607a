package com.tortalix.business.deptspatient.activity.patient_list;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.qrcode.CaptureActivity;
import com.tortalix.WardRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ward round: the patient list's scan button opens the app's scanner through the scan module, the
 * scanner hands back the wristband's code and the app opens that patient's record; a code the
 * hospital server doesn't know opens nothing and shows the server's message.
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
        // the title bar's scan button asks the scan module for its scan page
        activity.findViewById(com.tortalix.common.R.id.tv_right).performClick();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the camera's part: the scanner reads the wristband
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(scanner.intent).putExtra("code", code)).create().get();
        Toast before = ShadowToast.getLatestToast();
        shadowOf(activity).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // the server's answer to the code: the patient's screen opens, or a toast says why not
        final Intent[] opened = new Intent[1];
        Host.idleUntil(() -> {
            for (Intent next; opened[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    opened[0] = next;
                }
            }
            return opened[0] != null || ShadowToast.getLatestToast() != before;
        });
        return opened[0];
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
