package com.syteza.ngaridoctor.patient;

import com.alibaba.android.arouter.facade.Postcard;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.robolectric.RuntimeEnvironment;

/** Doctor 101 logged in (the login screen's slider check aside), on the screen the app opens by a route. */
public final class LoggedIn {
    private LoggedIn() {
    }

    public static Host open(Postcard route) {
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        // the login's answer: the doctor of this run (a new run reads none back)
        host.until(() -> AppSession.doctor != null);
        if (route != null) {
            route.navigation(RuntimeEnvironment.getApplication());
            host.settle(2000);
        }
        return host;
    }
}
