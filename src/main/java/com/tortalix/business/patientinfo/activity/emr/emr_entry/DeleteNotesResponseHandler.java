/*
 * Handles a successful delete response for one progress note. It shows a toast and removes the
 * note from the owning list activity's data, then refreshes the list. Once the last note is gone
 * it shows the list's empty view. The list is reached through the adapter's activity field.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.ProgressNotes;
import com.tortalix.common.base.ProgressIndicator;
import com.tortalix.common.doctor.http.DResponseHandler;

import org.json.JSONObject;

final class DeleteNotesResponseHandler extends DResponseHandler {

    final ProgressNotesListActivity.NotesAdapter adapter;
    final ProgressNotes notes;

    DeleteNotesResponseHandler(ProgressNotesListActivity.NotesAdapter adapter, ProgressIndicator progressIndicator, String indicatorText, ProgressNotes notes) {
        super(progressIndicator, true, indicatorText);
        this.adapter = adapter;
        this.notes = notes;
    }

    @Override
    protected void onSuccessContentParse(JSONObject obj) {
        adapter.activity.showShortToast(adapter.activity.getString(R.string.patientinfo_emr_delete_success));
        // The note is removed by object identity or equality with the instance captured when the
        // handler was created.
        adapter.activity.notesList.getDataList().remove(notes);
        adapter.activity.notesList.getListAdapter().notifyDataSetChanged();
        if (adapter.activity.notesList.getDataList().size() == 0) {
            adapter.activity.notesList.notifyEmptyViewState();
        }

    }
}
