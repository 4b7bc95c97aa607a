package com.syteza.ngaridoctor.appointment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;

import eh.entity.bus.AppointRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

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
        Host host = new Host();
        host.start();
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        host.settle(2000);

        ARouter.getInstance().build("/appoint/appointment").navigation(host.current());
        host.settle(3000);

        assertEquals(AppointmentActivity.class, host.current().getClass());
        boolean listed = false;
        for (Object row : rows(host.current().getWindow().getDecorView())) {
            listed |= row instanceof AppointRecordBean && "Zhao Min".equals(((AppointRecordBean) row).getAppointRecord().getPatientName());
        }
        assertTrue(host.screen(), listed);
    }

    /** The rows that the lists of the screen hold. */
    private static List<Object> rows(View view) {
        List<Object> rows = new ArrayList<>();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                rows.add(adapter.getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }
}
