package com.syteza.ngaridoctor.appointment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.select.SelectAppointSource;

import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * Booking an appointment for patient Sun Hui: doctor 101 picks his own hospital, Neurology,
 * doctor Chen Yu, the morning source five days from today and its 09:00 time, and submits; the server
 * keeps the record.
 */
@RunWith(RobolectricTestRunner.class)
public class BookAppointmentTest {

    @Test
    public void appointmentIsBookedFromThePickedDoctorAndSource() throws Exception {
        Host host = Host.loggedIn();
        Patient patient = new Patient();
        patient.setMpiId("p003");
        patient.setPatientName("Sun Hui");
        ARouter.getInstance().build("/appoint/createappointbridge").withSerializable("patient", patient).navigation(host.current());
        host.settle(2000);
        host.step("click ll_myhospital");
        host.screenWith("Neurology");
        ((ListView) host.find("lv_list")).performItemClick(null, 1, 1);
        host.screenWith("Chen Yu");
        host.step("click tv_name");
        // the first row is the hospital's header, the second the morning source
        host.until(() -> host.current() instanceof SelectAppointSource
                && listIn(host.current().getWindow().getDecorView()) != null && listIn(host.current().getWindow().getDecorView()).getCount() > 1);
        listIn(host.current().getWindow().getDecorView()).performItemClick(null, 1, 1);
        host.screenWith("09:00~09:30");
        ((ListView) host.find("lv_source")).performItemClick(null, 0, 0);
        host.settle(2000);
        JsonArray records = StandinServer.data().getAsJsonArray("appointRecords");
        int before = records.size();
        host.step("click btn_submit");
        host.until(() -> records.size() > before);

        assertEquals(host.screen(), before + 1, records.size());
        JsonObject record = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("p003", record.get("mpiid").getAsString());
        assertEquals(102, record.get("doctorId").getAsInt());
        // the seed's source, five days from the day the stand-in loaded its data (maybe before midnight)
        String day = StandinServer.find("cloudSources", "doctorID", 102).get("workDate").getAsString().substring(0, 10);
        assertEquals(day + " 09:00:00", record.get("startTime").getAsString());
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
