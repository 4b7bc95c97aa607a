package com.syteza.ngaridoctor.me;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile, work places: the doctor's clinic addresses are listed, empty ones left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class WorkPlacesTest {

    @Test
    public void workPlacesListTheClinicAddresses() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        Host host = new Host();
        host.settle(1000);

        ARouter.getInstance().build("/settings/myworkplace").navigation();
        host.settle(1500);
        assertTrue(host.screen(), host.screen().contains("Building 2, Room 301"));
    }
}
