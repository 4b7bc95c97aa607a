/*
 * Drives the pay-detail screen through two refund decisions and checks each one in two places: the
 * stored consultation that Doctors.meetClinic reads, and the rendered screen. Doctors.open returns
 * the Host that the whole test drives. The second consultation is reached by navigating inside
 * that same session, so its screen has to be confirmed before its buttons are clicked.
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
 * Doctor 101, invited to paid consultations of the seed, refuses one refund request (the
 * consultation goes on) and agrees to another (refunded and ended).
 */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    @Test
    public void refundRefusedAndAgreed() throws Exception {
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", 1004));
        host.step("click 拒绝退款");
        host.step("click 拒绝");
        // Waits for the stored payStatus and the label together, because the decision reaches the
        // record and the screen separately. Asserting right after the click could run before
        // either one is updated.
        host.until(() -> Doctors.meetClinic(1004).getAsJsonObject("meetClinic").get("payStatus").getAsInt() == 15
                && host.screen().contains("退款失败"));
        assertEquals(15, Doctors.meetClinic(1004).getAsJsonObject("meetClinic").get("payStatus").getAsInt());
        assertTrue(host.screen(), host.screen().contains("退款失败"));

        ARouter.getInstance().build("/consult/pay_detail").withInt("meetclinicId", 1005).navigation();
        // the second consultation's detail, not the first one's
        host.screenWith("Syncope of unknown cause");
        host.step("click 同意退款");
        host.step("click 同意");
        host.until(() -> Doctors.meetClinic(1005).getAsJsonObject("meetClinic").get("payStatus").getAsInt() == 13
                && host.screen().contains("已退款"));
        JsonObject meetClinic = Doctors.meetClinic(1005).getAsJsonObject("meetClinic");
        assertEquals(13, meetClinic.get("payStatus").getAsInt());
        // Besides payStatus 13, agreeing is expected to leave meetClinicStatus at 2, which
        // refusing in the first half does not check.
        assertEquals(2, meetClinic.get("meetClinicStatus").getAsInt());
        assertTrue(host.screen(), host.screen().contains("已退款"));
    }
}
