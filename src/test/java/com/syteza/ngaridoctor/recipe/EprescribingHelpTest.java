/*
 * Checks that on the 电子处方 screen, tapping the title opens FunctionWebActivity showing 电子处方使用帮助.
 */
package com.syteza.ngaridoctor.recipe;

import com.syteza.ngaridoctor.FunctionWebActivity;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 电子处方's title (with its ? mark) opens 电子处方使用帮助. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class EprescribingHelpTest {

    @Test
    public void titleOpensTheHelpPage() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 电子处方".split(";")) {
            host.step(step);
        }
        // The same text first labels the entry that opens this screen, so the second click only
        // reaches the title once EprescribingActivity is current.
        host.until(() -> host.current() instanceof EprescribingActivity);
        host.step("click 电子处方");

        host.until(() -> host.current() instanceof FunctionWebActivity);
        assertEquals(host.screen(), FunctionWebActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("电子处方使用帮助"));
    }
}
