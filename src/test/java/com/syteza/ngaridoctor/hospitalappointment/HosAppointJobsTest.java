package com.syteza.ngaridoctor.hospitalappointment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In-patient appointments: the logged-in doctor 101 finds the in-hospital transfer he applied for
 * Liu Qiang, and not the clinic transfer of Sun Hui.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HosAppointJobsTest {

    @Test
    public void inPatientAppointmentsAreListed() throws Exception {
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);

        ARouter.getInstance().build("/hosappoint/hosappoint").navigation(host.current());
        host.settle(3000);

        assertEquals(HosAppointActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Liu Qiang"));
        assertFalse(host.screen(), host.screen().contains("Sun Hui"));
    }
}
