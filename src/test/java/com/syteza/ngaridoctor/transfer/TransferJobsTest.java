/*
 * Drives a logged-in doctor's transfer and appointment screens under Robolectric, then checks what
 * the current activity shows and what StandinServer's data holds afterwards. Most tests open a
 * screen by an ARouter route from host.current() with its extras; the appointment test starts its
 * activity by an explicit Intent. Because answers arrive asynchronously, a Host wait (screenWith,
 * until or settle) always sits between the navigation or step and the assertions. Asserts that
 * follow a wait repeat its condition and pass host.screen() as the message, so a failure prints
 * the whole screen text.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.audit.AuditActivity;
import com.syteza.ngaridoctor.audit.AuditDetailActivity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;
import eh.entity.mpi.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Transfers and appointments of the logged-in doctor 101 against the server stand-in: the review
 * list and a pending transfer opened for review, a transfer's detail, a new application, a pending transfer refused by its target
 * doctor, an unknown transfer, and an appointment booked for a patient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferJobsTest {
    /**
     * Set again before each test. Every navigation starts from host.current(), the activity on top
     * at that moment.
     */
    private Host host;

    @Before
    public void logIn() throws Exception {
        // Each test starts from a doctor who is already logged in, so no test drives the login
        // screen itself.
        host = Host.loggedIn();
    }

    @Test
    public void reviewListShowsTheDoctorsTransfers() throws Exception {
        ARouter.getInstance().build("/audit/audit").navigation(host.current());
        // Blocks until the rendered text holds the patient's name, which marks the list's answer
        // as arrived before the class is checked.
        host.screenWith("Sun Hui");

        assertEquals(AuditActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Sun Hui"));
    }

    @Test
    public void reviewerOpensAPendingTransfer() throws Exception {
        ARouter.getInstance().build("/audit/audit").navigation(host.current());
        // the seed's transfer waiting for his review (Heart failure), whatever else the list holds
        host.screenWith("Liu Qiang  Chen Yu → Heart Team");
        // The pending row is found by its text prefix, not by a fixed position, because the list
        // may hold other transfers in any order.
        ListView pending = (ListView) host.find("lv_list");
        for (int i = 0; i < pending.getCount(); i++) {
            if (pending.getItemAtPosition(i).toString().startsWith("Liu Qiang  Chen Yu → Heart Team")) {
                // performItemClick with position and id both i fires the list's item listener as a
                // tap would; the break stops at the first match. If no row matches, nothing is
                // clicked and the wait on the diagnosis below times out.
                pending.performItemClick(null, i, i);
                break;
            }
        }
        // The diagnosis text appears only once the detail screen has loaded the transfer.
        host.screenWith("Heart failure");
        // accept shows once the server says he may still receive it
        host.until(() -> host.current().findViewById(R.id.btn_accept) != null && host.current().findViewById(R.id.btn_accept).isShown());

        assertEquals(AuditDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Heart failure"));
        assertTrue(host.current().findViewById(R.id.btn_accept).isShown());
    }

    @Test
    public void detailShowsTheTransfer() throws Exception {
        // The id goes as an int extra under the key "transferid"; the diagnosis text below marks
        // the detail as loaded.
        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", 1).navigation(host.current());
        host.screenWith("Hypertension");

        assertEquals(TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Sun Hui"));
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }

    @Test
    public void doctorAppliesForATransfer() throws Exception {
        // The application screen reads the target doctor from the "doctor" extra, so id, organ and
        // department are set here as it needs them.
        Doctor target = new Doctor();
        target.doctorId = 102;
        target.organ = 1;
        target.department = 12;
        target.name = "Chen Yu";
        Patient patient = new Patient();
        patient.setMpiId("p003");
        patient.setPatientName("Sun Hui");
        // The date is six days after today, computed when the test runs, so it is always in the
        // future; LocalDate.toString gives the ISO yyyy-MM-dd form.
        ARouter.getInstance().build("/transfer/transferapplication").withSerializable("doctor", target)
                .withSerializable("patient", patient).withString("time", LocalDate.now().plusDays(6).toString())
                .withString("zhenduan", "Migraine").withString("classCode", "G43").navigation(host.current());
        // No text marks the form as ready, so a fixed two-second settle comes before typing.
        host.settle(2000);
        host.step("type edtpatientcondition Headache for a week");
        host.step("click btn_save");
        // the new transfer's detail opens with the server's answer
        host.until(() -> host.current() instanceof TransferDetailActivity && host.screen().contains("Migraine"));

        JsonArray transfers = StandinServer.data().getAsJsonArray("transfers");
        // The new transfer is taken as the last element of the server's array.
        JsonObject transfer = transfers.get(transfers.size() - 1).getAsJsonObject();
        // Its id must equal the array's size: if the array holds 4 entries after saving, the new
        // one has transferId 4.
        assertEquals(transfers.size(), transfer.get("transferId").getAsInt());
        assertEquals(102, transfer.get("targetDoctor").getAsInt());
        assertEquals("Headache for a week", transfer.get("patientCondition").getAsString());
        assertEquals(TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Migraine"));
    }

    @Test
    public void targetDoctorRefusesThePendingTransfer() throws Exception {
        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", 1).navigation(host.current());
        // the refuse button shows once the transfer has loaded
        host.step("click btn_refuse");
        // The refusal form takes its cause in edtcontent and submits with the lblright view.
        host.step("type edtcontent No free beds");
        host.step("click lblright");
        // the server's answer closes the refusal and the detail, loaded again, has no refuse button
        host.until(() -> host.current() instanceof TransferDetailActivity && !host.current().findViewById(R.id.btn_refuse).isShown()
                && StandinServer.find("transfers", "transferId", 1).get("transferStatus").getAsInt() == 8);

        // Read again after the wait, so the assertions see the stored refusal cause.
        JsonObject transfer = StandinServer.find("transfers", "transferId", 1);
        assertEquals(8, transfer.get("transferStatus").getAsInt());
        assertEquals("No free beds", transfer.get("refuseCause").getAsString());
        assertEquals(TransferDetailActivity.class, host.current().getClass());
        assertFalse(host.current().findViewById(R.id.btn_refuse).isShown());
    }

    @Test
    public void unknownTransferLeavesThePageEmpty() throws Exception {
        // Id 99 is expected to match no transfer; with no text to wait for, a three-second settle
        // lets any answer arrive first.
        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", 99).navigation(host.current());
        host.settle(3000);

        assertEquals(TransferDetailActivity.class, host.current().getClass());
        // Only checks that the activity stays open and shows no patient data.
        assertFalse(host.screen(), host.screen().contains("Sun Hui"));
    }

    @Test
    public void appointmentIsBookedForThePatient() throws Exception {
        // The event carries the receiving doctor and the number source, the data the signing
        // screen reads from KEY_DATA_SERIALIZABLE.
        AppointSourceEvent event = new AppointSourceEvent();
        event.admissionDoctor = new Doctor();
        event.admissionDoctor.doctorId = 102;
        event.admissionNumSource = new AppointSource();
        event.admissionNumSource.setAppointSourceId(7);
        event.admissionNumSource.setOrganId(1);
        event.admissionNumSource.setDoctorId(102);
        String day = LocalDate.now().plusDays(5).toString();
        event.admissionNumSource.setWorkDate(day);
        // The start time is the work date plus a time, so a work date D gives "D 09:00:00".
        event.admissionNumSource.setStartTime(day + " 09:00:00");
        Patient patient = new Patient();
        patient.setMpiId("p003");
        patient.setPatientName("Sun Hui");
        // Started by an explicit Intent rather than an ARouter route; the extras' keys must match
        // what the signing screen reads.
        host.current().startActivity(new Intent(host.current(), AppointSigningActvity.class)
                .putExtra("KEY_DATA_SERIALIZABLE", event).putExtra("patient", patient).putExtra("isCanSelectPatient", false));
        host.settle(1000);
        // Gson's getAsJsonArray returns the array held in the data itself, so its size grows when
        // the server adds a record and the wait below can poll it.
        JsonArray records = StandinServer.data().getAsJsonArray("appointRecords");
        int before = records.size();

        host.step("click btn_submit");
        host.until(() -> records.size() > before);

        // Exactly one record must be added by the single submit.
        assertEquals(before + 1, records.size());
        JsonObject record = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("p003", record.get("mpiid").getAsString());
        assertEquals(1, record.get("organId").getAsInt());
    }
}
