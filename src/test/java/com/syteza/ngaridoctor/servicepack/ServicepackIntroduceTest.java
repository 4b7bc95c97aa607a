/*
 * Drives the app by scripted steps through login to the screen for creating a service pack, taps
 * its help icon and checks that the introduction text appears. It then goes back, waits for the
 * create screen, taps its title, and checks that the introduction activity opens with the same
 * text. Each step waits on the previous one, so the order of the steps is the order of the taps.
 */
package com.syteza.ngaridoctor.servicepack;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 创建服务包's ? icon and its title both open 服务包功能介绍, with its invitation and the service phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ServicepackIntroduceTest {
    /**
     * Both assertions match this whole string, so any change to the introduction's wording, its
     * line breaks or its spacing fails both checks.
     */
    private static final String INTRO = "服务包功能介绍\n  您需要创建属于自己自定义服务包，为患者提供增值服务，\n可以联系我们配置 400-000-0000";

    @Test
    public void helpIconAndTitleOpenTheIntroduction() throws Exception {
        Host host = new Host();
        host.start();
        // The steps are split on ";" and each one is a verb and its argument; the login, the two
        // dismissed prompts and the menu taps must run in this order to reach the help icon.
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 更多;click 服务包;click 创建服务包;click ngr_entrysource_question_white").split(";")) {
            host.step(step);
        }
        // Passing host.screen() as the message makes a failure print the whole screen as it was.
        assertTrue(host.screen(), host.screenWith(INTRO).contains(INTRO));

        host.step("back");
        // Waiting for the create screen before tapping its title keeps the tap from landing on the
        // introduction screen that back is still closing.
        host.until(() -> host.current() instanceof CreateServicepackActivity);
        host.step("click 创建服务包");
        host.until(() -> host.current() instanceof ServicepackIntroduceActivity);
        assertEquals(host.screen(), ServicepackIntroduceActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screenWith(INTRO).contains(INTRO));
    }
}
