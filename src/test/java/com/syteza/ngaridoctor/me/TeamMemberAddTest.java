package com.syteza.ngaridoctor.me;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor teams: the team's leader adds a doctor of a department he picks, and the team counts him.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberAddTest {

    @Test
    public void leaderAddsADoctorOfADepartment() throws Exception {
        Host host = new Host();
        host.start();
        // Each step acts on whatever screen is current, so the order matters: consent,
        // credentials, slide, login, then the startup dialogs, before reaching the team.
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 我的", "click 团队", "click tuanduishezhi_white", "click add", "click Neurology"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("Zhou Jie  副主任医师").contains("Zhou Jie  副主任医师"));

        host.step("click Zhou Jie  副主任医师");
        // Waits rather than asserting at once, since the count of three and the toast show only
        // after the screen returns to the team.
        host.until(() -> host.current() instanceof GroupManageActivity && host.screen().contains("团队成员 (共3人)")
                && host.screen().contains("toast: 添加成功"));
        assertTrue(host.screen(), host.current() instanceof GroupManageActivity && host.screen().contains("团队成员 (共3人)")
                && host.screen().contains("Zhou Jie") && host.screen().contains("toast: 添加成功"));
        assertEquals(201, StandinServer.find("teamMembers", "memberId", 104).get("doctorId").getAsInt());
    }
}
