package com.syteza.ngaridoctor.settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Service settings: doctor 101 opens his service settings and the online consult row, switches
 * it on, types a price, confirms it on the keyboard's toolbar and leaves; the server keeps both.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSettingsScreenTest {

    @Test
    public void onlineConsultIsSwitchedOnWithAPrice() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().navigation(BussSettingService.class).startActivity(host.current(), 101);
        host.settle(2000);
        host.step("click rl_teletext");
        host.step("click adviceonline");
        host.step("click price");
        host.step("type price 45");
        host.step("click 确定");
        // the first back hides the keyboard, which stays up after the field lost its focus
        host.step("back");
        host.step("back");

        JsonObject kept = StandinServer.find("consultSets", "doctorId", 101);
        assertEquals(host.screen(), 1, kept.get("onLineStatus").getAsInt());
        assertEquals(45.0, kept.get("onLineConsultPrice").getAsDouble(), 0);
    }

    /** The professor consult's price field shows the stored price as a whole number, which its keyboard toolbar reads. */
    @Test
    public void professorConsultIsPricedOnItsToolbar() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().navigation(BussSettingService.class).startActivity(host.current(), 101);
        host.settle(2000);
        host.step("click rl_profession");
        host.step("click adviceonline");
        host.step("type price 80");
        host.step("click 确定");
        host.step("back");

        JsonObject kept = StandinServer.find("consultSets", "doctorId", 101);
        assertEquals(host.screen(), 1, kept.get("professorConsultStatus").getAsInt());
        assertEquals(80.0, kept.get("professorConsultPrice").getAsDouble(), 0);
    }
}
