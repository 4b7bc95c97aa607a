package com.syteza.ngaridoctor.settings;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/**
 * 我的收入's service agreement: 确定 does nothing until the box is ticked; ticked and confirmed, it
 * closes and doesn't show again.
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
        host.find("ngr_settings_yuan_big");
        host.step("click 确定");
        host.step("back");
        host.step("click 我的收入");
        assertFalse(host.screen(), host.screen().contains("我已阅读并同意"));
    }
}
