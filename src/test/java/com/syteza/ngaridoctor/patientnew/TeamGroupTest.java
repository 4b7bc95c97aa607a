package com.syteza.ngaridoctor.patientnew;

import android.support.v4.view.ViewPager;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A team's patients: the team's leader, who has the rights by his role, makes a group for the team.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TeamGroupTest {

    @Test
    public void teamLeaderMakesATeamGroup() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 患者", "click 我的患者", "click Heart Team", "click 确定"}) {
            host.step(step);
        }
        // the pager slides the team's page onto the screen as the screen is drawn, as on a device's
        host.until(() -> teamPageShown(host));
        for (String step : new String[]{"click ll_add_lable", "type edt_name 心衰随访", "click 保存"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof MyPatientBussActivity && host.screen().contains("全部分组 (4)") && host.screen().contains("心衰随访"));
        assertTrue(host.screen(), host.current() instanceof MyPatientBussActivity && host.screen().contains("全部分组 (4)")
                && host.screen().contains("心衰随访"));
        assertEquals("201", StandinServer.find("labels", "labelName", "心衰随访").get("doctorId").getAsString());
    }

    /** Draws the screen; true once the team's page fills it, the doctor's own page slid off it. */
    static boolean teamPageShown(Host host) {
        try {
            host.screenshot("team page");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ViewPager pager = (ViewPager) host.current().findViewById(com.syteza.ngaridoctor.patient.R.id.vp);
        return pager != null && pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth() + pager.getPageMargin();
    }
}
