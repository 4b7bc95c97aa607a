package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.host.Host;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 会诊 → 我的会诊: doctor 101's paid consultation of the seed, whose requester asked for a refund,
 * opens its payment page; he agrees to the refund, and the row says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationReceiveListTest {

    @Test
    public void paidRowOpensItsPaymentPage() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消",
                "click 以后再说", "click 会诊", "click 我的会诊", "click Syncope of unknown cause"}) {
            host.step(step);
        }
        String screen = host.screenWith("同意退款");
        assertEquals(screen, ConsultationPayDetailActivity.class, host.current().getClass());
        assertTrue(screen, screen.contains("¥150.00") && screen.contains("退款审核中"));

        host.step("click 同意退款");
        host.step("click 同意");
        host.until(() -> Doctors.meetClinic(1005).getAsJsonObject("meetClinic").get("payStatus").getAsInt() == 13);
        host.step("back");
        host.until(() -> host.current() instanceof ConsultationActivity && host.screen().contains("已退款"));
        // the row: diagnosis, requester, time, and its state
        assertTrue(host.screen(), Pattern.compile("Syncope of unknown cause\n  Chen Yu Neurology Riverside General Hospital\n  [^\n]+\n  已退款\n").matcher(host.screen()).find());
    }
}
