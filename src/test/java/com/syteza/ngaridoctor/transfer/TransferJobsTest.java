package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.audit.fragment.AuditPendingFragment;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;
import eh.entity.mpi.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Transfers and appointments of the logged-in doctor 101 against the server stand-in: the review
 * list, a transfer's detail, an unknown transfer, and an appointment booked for a patient.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TransferJobsTest {

    @Before
    public void setUp() throws Exception {
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        if (Config.jsonFactory == null) {
            Config.jsonFactory = new ObjectMapper().getFactory();
        }
        Config.jsonRequestUrl = StandinServer.start() + "*.jsonRequest";
        AppSession.accessToken = StandinServer.openSession(101);
        AppSession.doctorId = "101";
        AppSession.doctor = new Doctor();
        AppSession.doctor.doctorId = 101;
        AppSession.doctor.organ = 1;
    }

    @Test
    public void reviewListShowsTheDoctorsTransfers() throws Exception {
        ListView list = (ListView) show(new AuditPendingFragment()).getView().findViewById(R.id.lv_list);
        for (int n = 0; n < 200 && list.getAdapter().getCount() == 0; n++) {
            idle();
        }
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("Sun Hui"));
    }

    @Test
    public void detailShowsTheTransfer() throws Exception {
        TransferDetailFragment detail = show(new TransferDetailFragment());
        detail.loadTransfer(1);
        for (int n = 0; n < 200 && detail.getModel() == null; n++) {
            idle();
        }
        assertEquals("Sun Hui", ((TextView) detail.getView().findViewById(R.id.tv_patient)).getText().toString());
        assertEquals("Hypertension", ((TextView) detail.getView().findViewById(R.id.tv_diagnosis)).getText().toString());
        assertEquals(Integer.valueOf(102), detail.getModel().requestDoctor.doctorId);
    }

    @Test
    public void unknownTransferLeavesThePageEmpty() throws Exception {
        TransferDetailFragment detail = show(new TransferDetailFragment());
        detail.loadTransfer(99);
        for (int n = 0; n < 50; n++) {
            idle();
        }
        assertNull(detail.getModel());
        assertEquals("", ((TextView) detail.getView().findViewById(R.id.tv_patient)).getText().toString());
    }

    @Test
    public void appointmentIsBookedForThePatient() throws Exception {
        AppointSourceEvent event = new AppointSourceEvent();
        event.admissionDoctor = new Doctor();
        event.admissionDoctor.doctorId = 102;
        event.admissionNumSource = new AppointSource();
        event.admissionNumSource.setAppointSourceId(7);
        event.admissionNumSource.setOrganId(1);
        event.admissionNumSource.setDoctorId(102);
        event.admissionNumSource.setWorkDate("2026-12-20");
        event.admissionNumSource.setStartTime("2026-12-20 09:00:00");
        Patient patient = new Patient();
        patient.setMpiId("p003");
        patient.setPatientName("Sun Hui");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointSigningActvity.class)
                .putExtra("KEY_DATA_SERIALIZABLE", event).putExtra("patient", patient).putExtra("isCanSelectPatient", false);
        AppointSigningActvity activity = Robolectric.buildActivity(AppointSigningActvity.class, intent).setup().get();
        JsonArray records = StandinServer.data().getAsJsonArray("appointRecords");
        int before = records.size();

        activity.findViewById(R.id.btn_submit).performClick();
        for (int n = 0; n < 200 && records.size() == before; n++) {
            idle();
        }

        assertEquals(before + 1, records.size());
        JsonElement record = records.get(records.size() - 1);
        assertEquals("p003", record.getAsJsonObject().get("mpiid").getAsString());
        assertEquals(1, record.getAsJsonObject().get("organId").getAsInt());
    }

    private static <F extends Fragment> F show(F fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
