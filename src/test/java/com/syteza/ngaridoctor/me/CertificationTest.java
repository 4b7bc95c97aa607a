/*
 * Runs the certification flow as a logged-in doctor 101, first adding three certificate image ids
 * to his StandinServer record so the photo step already has them. The screen is opened by its
 * ARouter path and driven with Host's text steps. The test then waits for the screen to finish and
 * for the id number to appear on that same record object, which it reads again for status,
 * department and title.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 submits the certification on its screens, choosing hospital, department and title in
 * their pickers (after a look at the photo step and back), with the certificates already on file,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class CertificationTest {

    @Test
    public void certificationIsSubmittedForAudit() throws Exception {
        Host host = Host.loggedIn();
        JsonObject doctor = StandinServer.find("doctors", "doctorId", 101);
        doctor.addProperty("doctorCertImage", "cert-101-1");
        doctor.addProperty("doctorCertImage2", "cert-101-2");
        doctor.addProperty("proTitleImage", "title-101");
        ARouter.getInstance().build("/user/certificate").navigation(host.current());
        host.until(() -> host.current() instanceof CertificateActivity);
        // host.screen() is the failure message and shows what was open instead.
        assertEquals(host.screen(), CertificateActivity.class, host.current().getClass());
        host.step("click 下一步");
        host.step("click 上一步");
        host.step("type idcardNo 330102199001011234");
        host.step("click hospital");
        host.step("click Riverside Hospital");
        host.step("click zhuanke");
        host.step("click Neurology");
        host.step("click Neurology");
        host.step("click zhichen");
        host.step("click 主治医师");
        host.step("click 下一步");
        host.step("click 提交");
        // Kept before the OK tap, since host.current() may be another screen once this one closes.
        Activity closing = host.current();
        host.step("click " + host.current().getString(R.string.ok));

        // The doctor object is the server's record, so polling it sees the submission land.
        host.until(() -> closing.isFinishing() && doctor.has("idNumber") && "330102199001011234".equals(doctor.get("idNumber").getAsString()));
        assertEquals("330102199001011234", doctor.get("idNumber").getAsString());
        // Status 2 and the picked department and title show that each choice reached the record.
        assertEquals(2, doctor.get("status").getAsInt());
        assertEquals(12, doctor.get("department").getAsInt());
        assertEquals("主治医师", doctor.get("proTitleText").getAsString());
        assertTrue(closing.isFinishing());
    }
}
