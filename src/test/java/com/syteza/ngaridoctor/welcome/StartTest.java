package com.syteza.ngaridoctor.welcome;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher without a stored session to the login screen; the doctor's mobile and
 * password open the home screen with the doctor's name, a wrong password is refused with the
 * server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class StartTest {
    // by name, so that this compiles while the screens wait in the build's staged excludes
    private static final String LOGIN = "com.syteza.ngaridoctor.user.UserLoginActivity";
    private static final String HOME = "com.syteza.ngaridoctor.home.HomeActivity";

    private Host login(String password) throws Exception {
        Host host = new Host();
        host.start();
        host.until(() -> LOGIN.equals(host.current().getClass().getName()));
        assertEquals(LOGIN, host.current().getClass().getName());
        host.step("click 同意");
        host.step("type username 13800000001");
        host.step("type pwd " + password);
        host.step("slide");
        host.step("click 登录");
        return host;
    }

    @Test
    public void launcherLogsInToTheHomeScreen() throws Exception {
        Host host = login("doctor101");
        host.until(() -> HOME.equals(host.current().getClass().getName()) && host.screen().contains("Wang Lin"));
        assertEquals(HOME, host.current().getClass().getName());
        assertTrue(host.screen(), host.screen().contains("Wang Lin"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Host host = login("wrong1234");
        host.screenWith("toast: 密码错误");
        assertEquals(LOGIN, host.current().getClass().getName());
        assertTrue(host.screen(), host.screen().contains("toast: 密码错误"));
    }
}
