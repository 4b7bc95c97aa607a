package com.syteza.ngaridoctor.me;

import android.app.Activity;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * Doctor teams: a team's detail shows its leader and members; a doctor outside the team follows
 * it, and the team shows as followed when opened again and in his 关注 list.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorTeamTest {

    @Test
    public void teamDetailShowsMembersAndIsFollowed() throws Exception {
        Host host = Host.loggedIn();
        Activity me = host.current();
        GroupDetailNewActivity.start(me, 201, true);
        host.screenWith("团队长");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Heart Team") && screen.contains("Chen Yu") && screen.contains("团队长")
                && screen.contains("Liu Fang") && screen.contains("关注"));

        host.step("click 关注");
        assertTrue(host.screen(), host.screen().contains("取消"));

        GroupDetailNewActivity.start(me, 201, true);
        host.settle(1500);
        assertTrue(host.screen(), host.screen().contains("取消"));

        MyRelationDoctorActivity.start(me, 101);
        host.settle(1500);
        assertTrue(host.screen(), host.current() instanceof MyRelationDoctorActivity && host.screen().contains("Heart Team"));
    }
}
