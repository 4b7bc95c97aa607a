/*
 * Runs PhrasebookActivity end to end under Robolectric against StandinServer. The test first sets
 * the app key, EaseUI and AppBootstrap, then builds HttpClient against the server with a session
 * header, and seeds the server's "phrases" data with two records. It then builds the activity,
 * polls the main looper until the list holds both rows, taps the second row and checks the result
 * the activity set. The data and header go in before the activity's setup, since the loop
 * afterwards only waits for the list to fill. phrase() builds each record in the shape the server
 * holds.
 */
package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phrase picker lists the doctor's saved phrases; the one tapped goes back to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhrasebookActivityTest {

    @Test
    public void tappedPhraseIsReturned() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        // HttpClient is built against the URL StandinServer.start() returns, with the app's
        // Jackson mapper for responses and JsonBodyConverter for request bodies.
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        // The session belongs to doctor 101, matching the doctorId of each seeded phrase, and its
        // token is added as a default header on the client.
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        JsonArray phrases = new JsonArray();
        phrases.add(phrase(1, "请按时服药"));
        phrases.add(phrase(2, "注意休息，多喝水"));
        // The records are seeded with sort 1 and 2, and the assertion below expects list position
        // 1 to hold the sort-2 phrase.
        StandinServer.data().add("phrases", phrases);

        Activity activity = Robolectric.buildActivity(PhrasebookActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(com.hyphenate.easeui.R.id.list);
        // The list fills asynchronously. This runs up to 200 rounds of a 20 ms sleep plus draining
        // the main looper, about 4 s in all, and stops once the adapter has both rows. On timeout
        // the loop just ends and the checks below fail.
        for (int n = 0; n < 200 && list.getAdapter().getCount() < 2; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 1 with id 1 picks the second row, and no row view is passed.
        list.performItemClick(null, 1, 1);

        // The activity must have set RESULT_OK and put the tapped phrase's words under the
        // "phrase" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("注意休息，多喝水", result.getStringExtra("phrase"));
    }

    /**
     * Builds one server-side phrase record for doctor 101 in group 1, where commonId is 100 +
     * sort, so sort 2 gives 102.
     */
    private static JsonObject phrase(int sort, String words) {
        JsonObject phrase = new JsonObject();
        phrase.addProperty("commonId", 100 + sort);
        phrase.addProperty("doctorId", 101);
        phrase.addProperty("groupId", 1);
        phrase.addProperty("sort", sort);
        phrase.addProperty("words", words);
        return phrase;
    }
}
