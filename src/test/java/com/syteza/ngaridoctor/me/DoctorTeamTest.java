/*
 * Three flows run through Host: a doctor follows a team found through a department's doctor list,
 * a doctor reaches his fans list from the login screen, and team 201's leader removes a member.
 * Host.step performs one click, type or back by shown text or view id, and screen() gives the
 * visible text. screenWith and until wait for text or a condition. Each test checks the screen
 * and, where the server changes, StandinServer's records.
 */
package com.syteza.ngaridoctor.me;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Doctor teams: a doctor outside the team opens it from a department's doctor list, follows it,
 * and the team shows as followed when opened again and in his 关注 list, under its bar; the team's leader removes
 * a member, listed with her department. 我的's 粉丝 lists those who follow the doctor, under its bar.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorTeamTest {

    @Test
    public void teamFromADoctorListIsFollowed() throws Exception {
        Host host = Host.loggedIn();
        // The screen after login is kept as the context for starting later screens.
        Activity me = host.current();
        ARouter.getInstance().build("/main/home").navigation(me);
        host.settle(2000);
        for (String step : new String[]{"click 取消", "click 以后再说", "click 发起业务", "click 转诊", "click 本院医生", "click Cardiology", "click group_default"}) {
            host.step(step);
        }
        // The returned screen text is also the failure message.
        String screen = host.screenWith("团队长");
        assertTrue(screen, screen.contains("Heart Team") && screen.contains("Chen Yu") && screen.contains("团队长") && screen.contains("关注"));

        host.step("click 关注");
        // the button turns to 取消 once the server kept the follow
        host.screenWith("取消");
        host.step("back");
        // Reopening the team makes it load its follow state again, so 取消 there reflects what was
        // saved.
        host.step("click group_default");
        host.until(() -> host.current() instanceof GroupDetailNewActivity && host.screen().contains("团队长") && host.screen().contains("取消"));
        assertTrue(host.screen(), host.current() instanceof GroupDetailNewActivity && host.screenWith("团队长").contains("取消"));

        MyRelationDoctorActivity.start(me, 101);
        host.until(() -> host.current() instanceof MyRelationDoctorActivity && host.screen().contains("Heart Team"));
        // Screen text puts the heading on one line and each entry on the next, indented by two
        // spaces.
        assertTrue(host.screen(), host.current() instanceof MyRelationDoctorActivity && host.screenWith("Heart Team").contains("关注\n  Heart Team"));
        host.step("click left");
        assertTrue(host.screen(), !(host.current() instanceof MyRelationDoctorActivity));
    }

    @Test
    public void fansPageListsHisFollowers() throws Exception {
        Host host = new Host();
        host.start();
        // Here login goes through the launch screens with doctor 101's mobile and password before
        // the fans entry on 我的 is opened.
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 我的;click layout_fensi".split(";")) {
            host.step(step);
        }
        String screen = host.screenWith("Qian Hua");
        assertTrue(screen, host.current() instanceof GuanzhuActivity && screen.contains("粉丝\n  Zhao Min") && screen.contains("Liu Qiang") && screen.contains("Qian Hua"));

        host.step("click left");
        assertTrue(host.screen(), !(host.current() instanceof GuanzhuActivity) && host.screen().contains("粉丝"));
    }

    @Test
    public void leaderRemovesAMember() throws Exception {
        Host host = new Host();
        host.start();
        // logIn returns a flag that is set once the login as 13800000002 completes, and until
        // waits for it before the team opens.
        java.util.concurrent.atomic.AtomicBoolean loggedIn = Host.logIn("13800000002", "doctor102");
        host.until(loggedIn::get);
        GroupDetailNewActivity.start(host.current(), 201, true);
        // the team's settings icon shows once the team has loaded
        host.step("click tuanduishezhi_white");
        host.step("click reduce");
        assertTrue(host.screen(), host.screenWith("Liu Fang").contains("Liu Fang  \n  Pharmacy  Riverside General Hospital"));

        // Tapping the member row selects her, and the confirm button then reads 确定(1).
        host.step("click Pharmacy  Riverside General Hospital");
        host.step("click 确定(1)");

        // Waits for the list to show one member, the success toast, and memberId 103 gone from
        // teamMembers, since the screen and the server change at different times.
        host.until(() -> host.current() instanceof GroupManageActivity && host.screen().contains("团队成员 (共1人)")
                && host.screen().contains("toast: 删除成功") && StandinServer.find("teamMembers", "memberId", 103) == null);
        assertTrue(host.screen(), host.current() instanceof GroupManageActivity && host.screen().contains("团队成员 (共1人)")
                && host.screen().contains("toast: 删除成功"));
        assertNull(StandinServer.find("teamMembers", "memberId", 103));
    }
}
