package com.syteza.ngaridoctor.welcome;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * The launcher with a stored session: the app logs the doctor in again and goes straight to the
 * home screen; an ended session whose stored password no longer holds leads to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class StoredSessionTest {
    private static final String LOGIN = "com.syteza.ngaridoctor.user.UserLoginActivity";
    private static final String HOME = "com.syteza.ngaridoctor.home.HomeActivity";

    private void logInOnce() {
        Host first = Host.loggedIn();
    }

    @Test
    public void storedSessionOpensTheHomeScreen() {
        logInOnce();
        Host host = new Host();
        host.start();
        host.until(() -> HOME.equals(host.current().getClass().getName()));
        assertEquals(host.screen(), HOME, host.current().getClass().getName());
    }

    @Test
    public void unknownStoredSessionOpensTheLoginScreen() {
        logInOnce();
        StandinServer.closeSession(AppSession.accessToken);
        LoginManager.getInstance().saveCredentials("13800000001", "changed-elsewhere");
        Host host = new Host();
        host.start();
        host.until(() -> LOGIN.equals(host.current().getClass().getName()));
        assertEquals(host.screen(), LOGIN, host.current().getClass().getName());
    }
}
