package com.syteza.ngaridoctor.me;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile jobs of a logged-in doctor against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ProfileJobsTest {

    @Before
    public void setUp() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        Config.jsonRequestUrl = server + "*.jsonRequest";
        // The session belongs to doctor 102 while the page shows doctor 101, so the page reads
        // another doctor's profile, not the viewer's own.
        AppSession.accessToken = StandinServer.openSession(102);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
    }

    @Test
    public void doctorInfoPageShowsTheDoctor() throws Exception {
        DoctorIntroduceActivity page = Robolectric.buildActivity(DoctorIntroduceActivity.class,
                new Intent().putExtra("doctorId", 101)).setup().get();
        TextView name = (TextView) page.findViewById(R.id.name);
        // Polls at most 200 times, 20 ms apart (about 4 s), and idles the main looper each round
        // so the loaded reply can reach the view. It stops as soon as the name is non-empty; a
        // timeout shows up as a failed name assert below.
        for (int n = 0; n < 200 && name.getText().length() == 0; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Wang Lin", name.getText().toString());
        assertEquals("Riverside General Hospital", ((TextView) page.findViewById(R.id.hospital)).getText().toString());
    }
}
