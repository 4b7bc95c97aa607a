package com.syteza.ngaridoctor.me;

import android.app.Activity;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * Doctor teams: the team's leader makes member Liu Fang an administrator in 设置管理员 and back;
 * the server keeps each and the screen shows it when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamAdminTest {

    @Test
    public void leaderMakesAMemberAdministratorAndBack() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 我的", "click 团队", "click tuanduishezhi_white", "click ll_mannager"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("设为管理员").contains("普通成员\n  Liu Fang\n  设为管理员"));

        reopenAfter(host, "click 设为管理员", 2, "Liu Fang\n  移除");
        assertTrue(host.screen(), host.screenWith("移除").contains("\n  管理员\n  Liu Fang\n  移除") && !host.screen().contains("普通成员"));

        reopenAfter(host, "click 移除", 0, "Liu Fang\n  设为管理员");
        assertTrue(host.screen(), host.screenWith("设为管理员").contains("普通成员\n  Liu Fang\n  设为管理员") && !host.screen().contains("\n  管理员"));
    }

    @Test
    public void managersHeaderShowsForTheFirstAdministrator() throws Exception {
        Host host = new Host();
        host.start();
        java.util.concurrent.atomic.AtomicBoolean loggedIn = Host.logIn("13800000002", "doctor102");
        host.until(loggedIn::get);
        GroupDetailNewActivity.start(host.current(), 201, true);
        host.step("click tuanduishezhi_white");
        host.step("click ll_mannager");
        try {
            host.step("click 设为管理员");
            // the team has no administrator yet: the 管理员 header shows over her row as soon as she becomes one
            host.until(() -> host.screen().contains("\n  管理员\n  Liu Fang\n  移除"));
            assertTrue(host.screen(), host.screen().contains("\n  管理员\n  Liu Fang\n  移除"));
        } finally {
            StandinServer.find("teamMembers", "memberId", 103).addProperty("leader", 0);
        }
    }

    /**
     * Takes the step, waits for the server to keep Liu Fang's flag and the screen to show her row with its action, and opens 设置管理员 again from the team's settings.
     */
    private static void reopenAfter(Host host, String step, int flag, String row) throws Exception {
        Activity shown = host.current();
        host.step(step);
        host.until(() -> StandinServer.find("teamMembers", "memberId", 103).get("leader").getAsInt() == flag && host.screen().contains(row));
        assertTrue(host.screen(), host.screen().contains(row));
        host.step("back");
        host.step("click ll_mannager");
        host.until(() -> host.current() instanceof GroupMannageSettingActivity && host.current() != shown);
    }
}
