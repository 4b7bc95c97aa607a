package com.syteza.ngaridoctor.me;

import android.app.Activity;
import android.os.Looper;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * App settings: logging out, once confirmed, ends the session and forgets the password, and the
 * login screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SettingsJobsTest {

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        host.settle(1000);
        // the screen that opens the job's screens (the "me" tab)
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsActivity.start(me);
        host.settle(1000);

        host.step("click exit_account");
        host.step("click 确定");

        assertEquals(UserLoginActivity.class, host.current().getClass());
        assertNull(LoginManager.getInstance().getPassword());
    }
}
