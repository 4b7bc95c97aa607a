package com.syteza.ngaridoctor.live;

import android.view.View;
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
import static org.junit.Assert.assertTrue;

/**
 * Creating a live broadcast on its edit screen: doctor 101 opens his lives, starts a new one,
 * fills in the title, picks next year's start and end times and the video number, and commits;
 * the server keeps the broadcast; a live's range shows on edit.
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

    /**
     * A live's range on edit: doctor 101, from the login, creates a live seen only by his patients
     * and on its 编辑 sees 仅我的患者; saved as 公开, its 编辑 shows 公开.
     */
    @Test
    public void rangeShowsOnEdit() throws Exception {
        Host host = new Host();
        host.start();
        String year = "type numberpicker_input " + (Calendar.getInstance().get(Calendar.YEAR) + 1);
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说",
                "click 更多", "click 云杉直播", "click 我的直播", "click tv_create_new_live", "type ed_live_title 高血压的长期管理",
                "click tv_live_time_start", year, "enter numberpicker_input", "click 确定", "click tv_live_time_end", year, "enter numberpicker_input", "click 确定",
                "type ed_live_nemo_number 123456", "click rl_viewing_range", "click 仅我的患者", "click btn_commit"}) {
            host.step(step);
        }
        edit(host, "高血压的长期管理");
        assertTrue(host.screen(), host.screenWith("高血压的长期管理").contains("观看范围\n  仅我的患者"));
        for (String step : new String[]{"click rl_viewing_range", "click 公开", "click btn_commit"}) {
            host.step(step);
        }
        edit(host, "高血压的长期管理");
        assertTrue(host.screen(), host.screenWith("高血压的长期管理").contains("观看范围\n  公开"));
    }

    /** Taps 编辑 in the row of my lives that has this title, once the list shows it. */
    private static void edit(Host host, String title) {
        host.until(() -> host.current() instanceof LiveListActivity && host.screen().contains(title));
        View row = host.find(title);
        while (row.findViewById(R.id.tv_edit) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_edit).performClick();
        host.until(() -> host.current() instanceof LiveEditActivity);
    }

    /** Turns the picker's year wheel to next year and its hour wheel to the given hour. */
    private static void pickNextYear(int hour) {
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        wheels = (ViewGroup) wheels.getChildAt(1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        ((NumberPicker) wheels.getChildAt(3)).setValue(hour);
    }
}
