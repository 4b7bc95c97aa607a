/*
 * Doctor 102 is routed to /consult/main and picks the consultation by its title text, then accepts
 * it, types his opinion into comment_content and submits it with righttext and 回复意见. The
 * assertions read consultation 1001 from StandinServer, so the clicked title must belong to that
 * id.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Doctor 102, invited to a seed consultation of doctor 101, opens it from 会诊 → 我的会诊, accepts
 * it and gives his opinion, which ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitedDoctorTest {

    @Test
    public void acceptsAndGivesHisOpinion() throws Exception {
        Host host = Doctors.open(102, ARouter.getInstance().build("/consult/main"));
        host.step("click 我的会诊");
        host.step("click Transient ischaemic attack");
        host.step("click 接受会诊");
        host.step("click 回复会诊意见");
        host.step("type comment_content Head CT first, then observe for 24 hours");
        host.step("click righttext");
        host.step("click 回复意见");

        // The wait checks for meetReport on the first result, not on the screen, because the
        // assertions below read only the server record.
        host.until(() -> Doctors.meetClinic(1001).getAsJsonArray("results").get(0).getAsJsonObject().has("meetReport"));
        JsonObject record = Doctors.meetClinic(1001);
        JsonObject result = record.getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("Head CT first, then observe for 24 hours", result.get("meetReport").getAsString());
        // Both exeStatus and meetClinicStatus are expected to be 2, so a single invitation that is
        // accepted and answered ends the consultation.
        assertEquals(2, result.get("exeStatus").getAsInt());
        assertEquals(2, record.getAsJsonObject("meetClinic").get("meetClinicStatus").getAsInt());
    }
}
