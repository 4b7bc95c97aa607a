package com.syteza.ngaridoctor.settings;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 我的收入's service agreement: 确定 does nothing until the box is ticked, and the page under it
 * takes no tap; ticked and confirmed, it closes, 兑换 answers, and it doesn't show again.
 */
@RunWith(RobolectricTestRunner.class)
public class RevenueAgreementTest {

    private static final String REVENUE = "click 同意;type username 13800000003;type pwd doctor103;slide;click 登录;click 以后再说;click 我的;click 我的收入";

    @Test
    public void tickedAgreementClosesForGood() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : (REVENUE + ";click 确定;click ngr_settings_circle_blue_border").split(";")) {
            host.step(step);
        }
        try {
            host.step("click 兑换");
            fail(host.screen());
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("no view \"兑换\""));
        }
        host.find("ngr_settings_yuan_big");
        host.step("click 确定");
        host.step("click 兑换");
        assertTrue(host.screen(), host.screen().contains("您还未绑定银行卡，是否现在绑定？"));
        host.step("click 取消");
        host.step("back");
        host.step("click 我的收入");
        assertFalse(host.screen(), host.screen().contains("我已阅读并同意"));
    }
}
