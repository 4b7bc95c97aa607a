/*
 * Doctor 102 reaches consultation 1002 directly, with its id passed as the int extra meetclinicId,
 * and refuses it through the comment_content form. The test then checks the first results entry
 * and the meetClinic record from StandinServer, and the detail screen.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 102 refuses a seed consultation of doctor 101 with a reason; as its only invited doctor,
 * his refusal refuses the consultation, and the reason shows on its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitedDoctorRefusesTest {

    @Test
    public void refusesWithAReason() throws Exception {
        Host host = Doctors.open(102, ARouter.getInstance().build("/consult/detail_yj").withInt("meetclinicId", 1002));
        host.step("click 拒绝");
        host.step("type comment_content Please ask neurosurgery");
        host.step("click righttext");
        host.step("click 确定");

        // The condition covers both the stored cause and the screen, so no assertion below reads a
        // half-updated state. Doctors.meetClinic returns null for an id it cannot find, so 1002
        // must be in the seed.
        host.until(() -> Doctors.meetClinic(1002).getAsJsonArray("results").get(0).getAsJsonObject().has("cause")
                && host.screen().contains("拒绝原因") && host.screen().contains("Please ask neurosurgery"));
        JsonObject record = Doctors.meetClinic(1002);
        JsonObject result = record.getAsJsonArray("results").get(0).getAsJsonObject();
        // The refusing doctor's result and the consultation itself are both expected to carry the
        // value 8.
        assertEquals(8, result.get("exeStatus").getAsInt());
        assertEquals("Please ask neurosurgery", result.get("cause").getAsString());
        assertEquals(8, record.getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt());
        assertTrue(host.screen(), host.screen().contains("拒绝原因") && host.screen().contains("Please ask neurosurgery"));
    }
}
