/*
 * Opens a note from the progress-note list in the read-only content screen. It passes the patient
 * id, the note id and the note title as extras.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.content.Intent;
import android.view.View;

import com.tortalix.business.patientinfo.activity.emr.EMRContentActivity;
import com.tortalix.business.patientinfo.model.ProgressNotes;

final class OpenNotesClickListener implements View.OnClickListener {
    final ProgressNotesListActivity.NotesAdapter adapter;
    final ProgressNotes notes;

    OpenNotesClickListener(ProgressNotesListActivity.NotesAdapter adapter, ProgressNotes notes) {
        this.adapter = adapter;
        this.notes = notes;
    }

    @Override
    public void onClick(View v) {
        // Unlike the edit listener, this uses single extras instead of a Bundle and starts a
        // different screen.
        Intent intent = new Intent(adapter.activity, EMRContentActivity.class);
        intent.putExtra("patid", adapter.activity.patId);
        intent.putExtra("id", notes.getId());
        intent.putExtra("title", notes.getTitle());
        adapter.activity.startActivity(intent);
    }
}
