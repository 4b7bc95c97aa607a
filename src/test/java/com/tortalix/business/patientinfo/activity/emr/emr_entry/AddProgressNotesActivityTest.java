/*
 * Exercises the progress-note editor from the list screen. openList shows the notes for patient P1
 * and category C1. A click on a row's edit view or on the add button queues the editor's intent,
 * and the test opens that intent itself. After typing and then saving or submitting, waitForFinish
 * idles until the editor finishes. The request bodies WardServer recorded under a path are checked
 * after that. The doctor-pick test also delivers the picker's result back to the editor by hand.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortalix.WardRound;
import com.tortalix.business.patientinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import standin.ward.WardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Progress notes: editing a note from the list loads it from the hospital server; the doctor
 * changes its text and saves, and the server keeps the note with its type, doctor and date. A new
 * note from the list's button is submitted and then listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddProgressNotesActivityTest {

    private ProgressNotesListActivity openList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgressNotesListActivity list = WardRound.open(ProgressNotesListActivity.class, new Intent(app, ProgressNotesListActivity.class)
                .putExtra("patid", "P1").putExtra("categoryId", "C1").putExtra("isShowNewButton", true));
        // Waits for the first note's title so the rows exist before a caller clicks in them.
        WardRound.waitFor(list, "首次病程记录");
        return list;
    }

    private static void waitForFinish(AddProgressNotesActivity notes) throws InterruptedException {
        // Polls until the editor calls finish. Only after that does the test read what the server
        // recorded.
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> notes.isFinishing());
    }

    @Test
    public void editedNoteIsSavedOnTheServer() throws Exception {
        WardRound.signIn("13800000000");
        // the seed's first note, by its title: the other test of this class adds a note to the list
        WardRound.clickIn(openList(), "首次病程记录", R.id.tv_edit);

        AddProgressNotesActivity notes = WardRound.open(AddProgressNotesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The loaded note's text and its header must both appear before anything is edited.
        assertTrue(WardRound.waitFor(notes, "咳嗽3天，发热1天。").contains("张医生首次病程记录"));
        ((EditText) notes.findViewById(R.id.et_checkroom_content)).setText("咳嗽好转，热退。");
        // Saving goes to cemr/save-model; the test reads that path's first recorded body below.
        notes.findViewById(R.id.iv_save).performClick();
        waitForFinish(notes);

        // The body keeps the model id and the new text, and carries the note's type, doctor code
        // and date through unchanged.
        JsonObject saved = WardServer.written("cemr/save-model").get(0).getAsJsonObject();
        assertEquals("M1", saved.get("modelid").getAsString());
        assertEquals("咳嗽好转，热退。", saved.get("content").getAsString());
        assertEquals("SC", saved.get("type").getAsString());
        assertEquals("D01", saved.get("cfysdm").getAsString());
        // The expected date is built from today: five days back at 10:00. The assertion therefore
        // holds on whatever day the test runs.
        assertEquals(LocalDate.now().minusDays(5) + " 10:00", saved.get("date").getAsString());
        assertTrue(notes.isFinishing());
    }

    @Test
    public void newNoteFromTheListIsSubmittedAndListed() throws Exception {
        WardRound.signIn("13800000000");
        // A new note starts from the list's add button, not from a row.
        openList().findViewById(R.id.iv_add).performClick();

        AddProgressNotesActivity notes = WardRound.open(AddProgressNotesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // the new model (doctor, time) and the record type come by two requests: type only after both
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> notes.checkroomDoctor != null && notes.notesType != null);
        ((EditText) notes.findViewById(R.id.et_checkroom_content)).setText("查房：热退，咳嗽减轻。");
        // Submit is clicked by its shown text, because a new note is sent and not saved.
        WardRound.click(notes, "提交");
        waitForFinish(notes);

        assertTrue(notes.isFinishing());
        // Reopening the list fetches the notes from the server again, so the list now reflects the
        // submit.
        assertTrue(WardRound.waitFor(openList(), "张医生首次病程记录").contains("日常病程记录"));
    }

    @Test
    public void signingDoctorChangesOnlyTheSignature() throws Exception {
        WardRound.signIn("13800000000");
        WardRound.clickIn(openList(), "首次病程记录", R.id.tv_edit);

        AddProgressNotesActivity notes = WardRound.open(AddProgressNotesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Waits until the editor holds its doctor, so the sign view has a value to replace.
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> notes.checkroomDoctor != null);
        notes.findViewById(R.id.tv_doctor_sign).performClick();
        // The sign view starts the picker for a result, and the test keeps that intent to deliver
        // the answer back.
        Intent pick = shadowOf(notes).getNextStartedActivityForResult().intent;
        SelectCheckroomDoctorActivity doctors = WardRound.open(SelectCheckroomDoctorActivity.class, pick);
        WardRound.waitFor(doctors, "李主任");
        WardRound.click(doctors, "李主任");
        // Robolectric passes no results between activities. The picker's result code and intent
        // are therefore delivered to the editor by hand.
        shadowOf(notes).receiveResult(pick, shadowOf(doctors).getResultCode(), shadowOf(doctors).getResultIntent());
        WardRound.click(notes, "提交");
        waitForFinish(notes);

        JsonArray written = WardServer.written("cemr/send-model");
        // Takes the last body recorded for cemr/send-model, the one made by the submit above.
        JsonObject saved = written.get(written.size() - 1).getAsJsonObject();
        assertEquals("D01", saved.get("cfysdm").getAsString());
        // Only qmysdm takes the picked doctor's code D02; cfysdm keeps D01.
        assertEquals("D02", saved.get("qmysdm").getAsString());
    }
}
