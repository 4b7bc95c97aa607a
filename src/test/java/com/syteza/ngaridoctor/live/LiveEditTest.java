package com.syteza.ngaridoctor.live;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Creating a live broadcast on its edit screen: doctor 101 opens his lives, starts a new one,
 * fills in the title, picks next year's start and end times and the video number, and commits;
 * the server keeps the broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEditTest {

    @Test
    public void broadcastIsCreatedOnTheEditScreen() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/live/main").navigation(host.current());
        host.settle(2000);
        host.step("click tv_create_new_live");
        host.step("type ed_live_title 房颤的规范治疗");
        host.step("click tv_live_time_start");
        pickNextYear(10);
        host.step("click 确定");
        host.step("click tv_live_time_end");
        pickNextYear(11);
        host.step("click 确定");
        host.step("type ed_live_nemo_number 123456");
        host.step("click btn_commit");

        host.until(() -> StandinServer.find("lives", "title", "房颤的规范治疗") != null);
        JsonObject live = StandinServer.find("lives", "title", "房颤的规范治疗");
        assertNotNull(host.screen(), live);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(live.get("startTime").getAsLong());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, start.get(Calendar.YEAR));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(101, live.get("doctorId").getAsInt());
    }

    /** Turns the picker's year wheel to next year and its hour wheel to the given hour. */
    private static void pickNextYear(int hour) {
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        wheels = (ViewGroup) wheels.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        ((NumberPicker) wheels.getChildAt(3)).setValue(hour);
    }
}
