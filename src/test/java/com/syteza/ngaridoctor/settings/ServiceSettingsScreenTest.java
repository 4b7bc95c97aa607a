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
        // the rows take a tap once the consult set has loaded, which sets the switches' drawables
        host.until(() -> loaded(host.find("transfer")));
        host.step("click rl_teletext");
        host.step("click adviceonline");
        host.step("click price");
        host.step("type price 45");
        host.step("click 确定");
        // the first back hides the keyboard, which stays up after the field lost its focus
        host.step("back");
        host.step("back");

        host.until(() -> kept("onLineStatus") == 1 && kept("onLineConsultPrice") == 45);
        JsonObject kept = StandinServer.find("consultSets", "doctorId", 101);
        assertEquals(host.screen(), 1, kept.get("onLineStatus").getAsInt());
        assertEquals(45.0, kept.get("onLineConsultPrice").getAsDouble(), 0);
    }

    /** The professor consult's price field shows the stored price as a whole number, which its keyboard toolbar reads. */
    @Test
    public void professorConsultIsPricedOnItsToolbar() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().navigation(BussSettingService.class).startActivity(host.current(), 101);
        // the rows take a tap once the consult set has loaded, which sets the switches' drawables
        host.until(() -> loaded(host.find("transfer")));
        host.step("click rl_profession");
        host.step("click adviceonline");
        host.step("type price 80");
        host.step("click 确定");
        host.step("back");

        host.until(() -> kept("professorConsultStatus") == 1 && kept("professorConsultPrice") == 80);
        JsonObject kept = StandinServer.find("consultSets", "doctorId", 101);
        assertEquals(host.screen(), 1, kept.get("professorConsultStatus").getAsInt());
        assertEquals(80.0, kept.get("professorConsultPrice").getAsDouble(), 0);
    }

    /** A price that the server refuses on 在线复诊's toolbar isn't sent again on leaving, so the switch is kept. */
    @Test
    public void refusedRecipePriceLeavesTheSwitchSaved() throws Exception {
        try {
            Host host = Host.loggedIn();
            ARouter.getInstance().navigation(BussSettingService.class).startActivity(host.current(), 101);
            host.until(() -> loaded(host.find("transfer")));
            host.step("click rl_recipe");
            host.step("click adviceonline");
            host.step("click price");
            host.step("type price 900");
            host.step("click 确定");
            // refused: the field shows the stored price again
            host.until(() -> "25".equals(((android.widget.TextView) host.find("price")).getText().toString()));
            host.step("back");
            host.step("back");

            host.until(() -> kept("recipeConsultStatus") == 1);
            assertEquals(host.screen(), 1.0, kept("recipeConsultStatus"), 0);
            assertEquals(25.0, kept("recipeConsultPrice"), 0);
        } finally {
            JsonObject set = StandinServer.find("consultSets", "doctorId", 101);
            set.addProperty("recipeConsultStatus", 0);
            set.addProperty("recipeConsultPrice", 25.0);
        }
    }

    /** A field of doctor 101's consult set as the server keeps it (-1 before it has one). */
    private static double kept(String field) {
        JsonObject set = StandinServer.find("consultSets", "doctorId", 101);
        return set == null || !set.has(field) || set.get(field).isJsonNull() ? -1 : set.get(field).getAsDouble();
    }

    /** Whether the switch shows the drawable that the screen sets on it from the loaded state (on and off share it here). */
    private static boolean loaded(android.view.View toggle) {
        android.graphics.drawable.Drawable shown = toggle.getBackground();
        return shown != null && shown.getConstantState() == toggle.getContext().getDrawable(R.drawable.ngr_settings_guan).getConstantState();
    }
}
