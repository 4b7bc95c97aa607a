/*
 * Logs doctor 101 in through the login screens, opens 我的申请 and checks which page each seeded
 * consultation opens: the paid Atrial fibrillation one opens ConsultationPayDetailActivity with
 * its pay and cancel actions, and a free one, after back, opens ConsultationDetailActivity.
 */
package com.syteza.ngaridoctor.consultation;

import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 会诊 → 我的申请: doctor 101's paid consultation of the seed opens its payment page, a free one
 * its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationApplyListTest {

    @Test
    public void paidRequestOpensItsPaymentPage() throws Exception {
        Host host = new Host();
        host.start();
        // Agreement, credentials, slider and login, then two prompts dismissed, before the
        // consultation list is reached.
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消",
                "click 以后再说", "click 会诊", "click 我的申请", "click Atrial fibrillation"}) {
            host.step(step);
        }
        // Waits for the price so the class check sees the loaded payment page.
        String screen = host.screenWith("¥200.00");
        assertEquals(screen, ConsultationPayDetailActivity.class, host.current().getClass());
        assertTrue(screen, screen.contains("支付") && screen.contains("取消订单"));

        host.step("back");
        host.step("click Headache after a fall");
        // The detail may open after the click returns, so the class is checked only once it is
        // current.
        host.until(() -> host.current() instanceof ConsultationDetailActivity);
        assertEquals(host.screen(), ConsultationDetailActivity.class, host.current().getClass());
    }
}
