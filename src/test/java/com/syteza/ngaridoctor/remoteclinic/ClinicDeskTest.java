package com.syteza.ngaridoctor.remoteclinic;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote clinic desk: today's clinic shows with its patient and the doctor at the other end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ClinicDeskTest {

    @Test
    public void deskShowsTodaysClinic() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        host.until(() -> AppSession.doctor != null);
        host.settle(1000);

        ARouter.getInstance().build("/remoteclinic/main").navigation();
        host.screenWith("Zhao Min");
        assertTrue(host.screen(), host.screen().contains("Zhao Min"));
    }
}
