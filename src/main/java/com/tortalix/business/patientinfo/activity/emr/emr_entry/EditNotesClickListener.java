/*
 * Opens a note from the progress-note list in AddProgressNotesActivity for editing. It passes the
 * list's patient and category ids, the note's id and whether its title may be edited. These are
 * the extras that initData requires or reads.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortalix.business.patientinfo.model.ProgressNotes;

final class EditNotesClickListener implements View.OnClickListener {
    final ProgressNotesListActivity.NotesAdapter adapter;
    final ProgressNotes notes;
    EditNotesClickListener(ProgressNotesListActivity.NotesAdapter adapter, ProgressNotes notes) {
        this.adapter = adapter;
        this.notes = notes;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, AddProgressNotesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("patid", adapter.activity.patId);
        bundle.putString("categoryId", adapter.activity.categoryId);
        bundle.putString("modelId", notes.getId());
        // Setting editFlag makes AddProgressNotesActivity load this note through edit-model
        // instead of creating a new one.
        bundle.putBoolean("editFlag", true);
        bundle.putBoolean("titleEditedAble", notes.isTitleable());
        intent.putExtras(bundle);
        adapter.activity.startActivity(intent);
    }
}
