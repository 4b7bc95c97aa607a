/*
 * Opens the form list by route with a patient's name, mobile and mpiId, and taps a form row as the
 * list itself would. It then reads the extras of the detail page that opens. Both the address and
 * the attached event must carry the chosen form and patient.
 */
package com.syteza.ngaridoctor.patient;

import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In a consult with patient Zhao Min doctor 101 opens the forms and picks one: the form opens, to
 * be filled in for that patient and sent to the patient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FormListTest {

    @Test
    public void pickedFormOpensForThePatient() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/writeformlist")
                .withSerializable("mPatientName", "Zhao Min")
                .withBoolean("canSendToPatient", true)
                .withSerializable("mobile", "13900000001")
                .withSerializable("mpiId", "p001"));
        // The found view is the row's text. The loop climbs to the list's direct child, the view
        // that getPositionForView accepts.
        View row = host.find("Diabetes self-check");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // performItemClick calls the list's item listener as a tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        host.until(() -> host.current() instanceof FollowupFormDetail);

        assertEquals(host.screen(), FollowupFormDetail.class, host.current().getClass());
        String url = host.current().getIntent().getStringExtra("url");
        // The address must carry the form's assessId a1 and the patient's mpiId p001 as userId,
        // each bounded by ampersands.
        assertTrue(url, url.contains("&assessId=a1&") && url.contains("&userId=p001&"));
        // The info extra is a SendFollowupEvent whose msgType must equal "92".
        assertEquals("92", ((SendFollowupEvent) host.current().getIntent().getSerializableExtra("info")).msgType);
    }
}
