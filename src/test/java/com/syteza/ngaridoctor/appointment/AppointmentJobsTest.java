package com.syteza.ngaridoctor.appointment;


import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import eh.entity.bus.AppointRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Appointment records: the logged-in doctor 101 opens his appointments and finds the one that
 * doctor 102 booked with him for Zhao Min among the records sent to him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AppointmentJobsTest {

    @Test
    public void appointmentsSentToTheDoctorAreListed() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/appoint/appointment").navigation(host.current());
        host.until(() -> zhaoMinListed(host));

        assertEquals(AppointmentActivity.class, host.current().getClass());
        assertTrue(host.screen(), zhaoMinListed(host));
    }

    /** Whether the lists of the screen hold Zhao Min's appointment. */
    private static boolean zhaoMinListed(Host host) {
        boolean listed = false;
        for (Object row : Host.rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof AppointRecordBean && "Zhao Min".equals(((AppointRecordBean) row).getAppointRecord().getPatientName());
        }
        return listed;
    }

    /** The rows that the lists of the screen hold. */
}
