package com.tortalix.business.patientinfo.activity.emr.emr_entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tortalix.envrionment.Function;
import com.tortalix.envrionment.GlobalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * EMR job: a writeable record category opens the progress-notes list, which shows the hospital
 * server's notes and, with the EMR_EDIT permission, the button for a new note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressNotesListActivityTest {

    private HttpServer server;

    @Before
    public void startHospitalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/api/data/cemr/page-list", "{\"success\":true,\"code\":200,\"data\":["
                + "{\"id\":\"M1\",\"title\":\"首次病程记录\",\"titleable\":false},{\"id\":\"M2\",\"title\":\"日常病程记录\",\"titleable\":true}]}");
        answer("/api/data/doctor/permission", "{\"success\":true,\"code\":200,\"data\":[{\"name\":\"EMR_EDIT\",\"allow\":true}]}");
        server.start();
    }

    private void answer(String path, final String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void stopHospitalServer() {
        server.stop(0);
    }

    @Test
    public void listShowsServerNotesAndNewButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GlobalCache.updateHost(context, "http://localhost", String.valueOf(server.getAddress().getPort()));
        Function.updateFunctionList(context, Collections.singletonList(Function.Phone.EMR_PROGRESS_ENTRY));
        Intent intent = new Intent(context, ProgressNotesListActivity.class)
                .putExtra("patid", "P1").putExtra("categoryId", "C1")
                .putExtra("categoryName", "病程记录").putExtra("isShowNewButton", true);
        ActivityController<ProgressNotesListActivity> controller = Robolectric.buildActivity(ProgressNotesListActivity.class, intent);
        controller.get().setTheme(com.tortalix.business.patientinfo.R.style.Theme_AppCompat_Light_NoActionBar);
        ProgressNotesListActivity activity = controller.setup().get();

        for (int i = 0; i < 200 && (activity.notesList.getDataList().size() < 2 || activity.addButton.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }

        assertEquals(2, activity.notesList.getDataList().size());
        assertEquals("日常病程记录", activity.notesList.getDataList().get(1).getTitle());
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
    }
}
