package com.syteza.ngaridoctor.appointment;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appointment records: the logged-in doctor 101 opens his appointments and finds the one that
 * doctor 102 booked with him for Zhao Min among the records sent to him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AppointmentJobsTest {

    @Test
    public void appointmentsSentToTheDoctorAreListed() throws Exception {
        Host host = new Host();
        // the start-up work that the app posts to its main thread runs before the first screen
        shadowOf(Looper.getMainLooper()).idle();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);

        ARouter.getInstance().build("/appoint/appointment").navigation(host.current());
        host.settle(3000);

        assertEquals(AppointmentActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Zhao Min"));
    }
}
