/*
 * Opens the progress-notes list without WardRound's sign-in. The host is pointed at WardServer on
 * the port its start returns, and the function list is set to the single entry this screen uses.
 * The test then waits for a note title and checks the number of listed notes and the add button's
 * visibility.
 */
package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tortalix.WardRound;
import com.tortalix.envrionment.Function;
import com.tortalix.envrionment.GlobalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.ward.WardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * EMR job: a writeable record category opens the progress-notes list, which shows the hospital
 * server's notes and, with the EMR_EDIT permission, the button for a new note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressNotesListActivityTest {

    @Test
    public void listShowsServerNotesAndNewButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The port comes from WardServer.start, so the list's requests reach the server this test
        // started.
        GlobalCache.updateHost(context, WardServer.HOST, String.valueOf(WardServer.start()));
        // The function list holds only EMR_PROGRESS_ENTRY, which replaces whatever was stored
        // before.
        Function.updateFunctionList(context, Collections.singletonList(Function.Phone.EMR_PROGRESS_ENTRY));
        Intent intent = new Intent(context, ProgressNotesListActivity.class)
                .putExtra("patid", "P1").putExtra("categoryId", "C1")
                .putExtra("categoryName", "病程记录").putExtra("isShowNewButton", true);
        ProgressNotesListActivity activity = WardRound.open(ProgressNotesListActivity.class, intent);

        // The screen text must hold both note titles once the list has loaded.
        assertTrue(WardRound.waitFor(activity, "日常病程记录").contains("首次病程记录"));
        // Two notes are in the adapter: the waited-for one and the one checked above.
        assertEquals(2, activity.notesList.getDataList().size());
        // With isShowNewButton true and that function set, the add button must be visible.
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
    }
}
