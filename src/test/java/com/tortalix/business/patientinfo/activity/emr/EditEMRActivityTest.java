/*
 * Runs one bookmark flow from start to end. A white screenshot is written where the editing screen
 * reads it, and the screen opens on that image. One pen stroke is drawn with touch events, submit
 * uploads the result, and the test waits until the history bar lists an entry. It then checks
 * WardServer's single upload, its fields, the stored file and the history entry. These reads come
 * after the wait because the upload finishes in the background.
 */
package com.tortalix.business.patientinfo.activity.emr;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.tortalix.WardRound;
import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.widget.emr.graffti.GraffitiView;
import com.tortalix.lib.common.util.BitmapUtil;
import com.tortalix.lib.common.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ward.WardServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * EMR bookmark: the doctor marks up a record's screenshot with the pen and submits it; the ward
 * server keeps the marked-up image under the patient, the record and the doctor, and the history
 * bar lists it as a saved bookmark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditEMRActivityTest {

    @Test
    public void markedUpRecordIsKeptAsBookmark() throws Exception {
        WardRound.signIn("13800000000");
        Application app = RuntimeEnvironment.getApplication();
        // the record page's screenshot, as ScreenshotTask saves it
        Bitmap shot = Bitmap.createBitmap(200, 300, Bitmap.Config.RGB_565);
        shot.eraseColor(Color.WHITE);
        // The same file name goes in the file_name extra below, which points the editing screen at
        // this image.
        BitmapUtil.saveBitmap(shot, FileUtil.getDir(app, "/edit_case/"), "shot.jpg");
        EditEMRActivity activity = WardRound.open(EditEMRActivity.class, new Intent(app, EditEMRActivity.class)
                .putExtra("patid", "P1").putExtra("id", "M1").putExtra("file_name", "shot.jpg"));

        // canvas.paths counts the strokes drawn so far.
        GraffitiView canvas = activity.findViewById(R.id.gv);
        long now = SystemClock.uptimeMillis();
        // Each row is an action and one coordinate used for both x and y. Down at (50,50), then
        // move and up at (150,150), make one diagonal stroke, so exactly one path is expected.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}}) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], touch[1], touch[1], 0));
        }
        assertEquals(1, canvas.paths.size());
        activity.findViewById(R.id.iv_submit).performClick();
        // Polls the main looper until the history bar has an entry, which shows the server has
        // answered the submit.
        com.syteza.ngaridoctor.host.Host.idleUntil(() -> !activity.historyBar.history.isEmpty());

        assertEquals(1, WardServer.uploads().size());
        JsonObject kept = WardServer.uploads().get(0).getAsJsonObject();
        assertEquals("P1", kept.get("patid").getAsString());
        assertEquals("M1", kept.get("emrid").getAsString());
        assertEquals("D01", kept.get("ysdm").getAsString());
        byte[] image = WardServer.file(1);
        // The file must be more than 100 bytes and start with the JPEG start-of-image marker, so
        // the server stored an encoded image.
        assertTrue(image.length > 100 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8);
        assertEquals(1, activity.historyBar.history.size());
        // The history entry's id is 1, the same id the stored file was read by above.
        assertEquals(1, activity.historyBar.history.get(0).getId());
    }
}
