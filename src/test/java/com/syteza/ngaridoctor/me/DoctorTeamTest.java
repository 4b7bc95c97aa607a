package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.os.Looper;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Doctor teams: a team's detail shows its leader and members; a doctor outside the team follows
 * it, and the team shows as followed when opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class DoctorTeamTest {

    @Test
    public void teamDetailShowsMembersAndIsFollowed() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        host.settle(1000);
        // the screen that opens the job's screens (the "me" tab)
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        GroupDetailNewActivity.start(me, 201, true);
        host.settle(1500);
        String screen = host.screen();
        assertTrue(screen, screen.contains("Heart Team") && screen.contains("Chen Yu") && screen.contains("团队长")
                && screen.contains("Liu Fang") && screen.contains("关注"));

        host.step("click 关注");
        assertTrue(host.screen(), host.screen().contains("取消"));

        GroupDetailNewActivity.start(me, 201, true);
        host.settle(1500);
        assertTrue(host.screen(), host.screen().contains("取消"));
    }
}
