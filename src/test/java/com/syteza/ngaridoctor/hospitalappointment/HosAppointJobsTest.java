package com.syteza.ngaridoctor.hospitalappointment;

import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In-patient appointments: the logged-in doctor 101 finds the in-hospital transfer he applied for
 * Liu Qiang, and not the clinic transfer of Sun Hui, and opens its detail from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HosAppointJobsTest {

    @Test
    public void inPatientAppointmentsAreListed() throws Exception {
        Host host = Host.loggedIn();

        ARouter.getInstance().build("/hosappoint/hosappoint").navigation(host.current());
        host.settle(3000);

        assertEquals(HosAppointActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Liu Qiang"));
        assertFalse(host.screen(), host.screen().contains("Sun Hui"));
    }

    @Test
    public void inPatientAppointmentOpensFromTheList() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/hosappoint/hosappoint").navigation(host.current());
        host.settle(3000);
        ListView list = (ListView) host.find("lv_list");
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (list.getItemAtPosition(i).toString().startsWith("Liu Qiang")) {
                list.performItemClick(null, i, i);
            }
        }
        host.settle(3000);

        assertEquals(HosAppointDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Cerebral infarction"));
        assertTrue(host.screen(), host.screen().contains("Needs a ward bed"));
    }
}
