/*
 * Drives the patient module's HTTP API and its indicator search screen directly, without the login
 * UI, against a StandinServer that setUp starts. setUp points HttpClient and Config.jsonRequestUrl
 * at that server, opens a session for doctor 101 and fills AppSession, so each test runs as that
 * doctor. api is created last, from the client just built. One test checks that the server refuses
 * a second group with an existing name and still holds one. The other types a search, waits for a
 * single result, clicks it, and reads what SearchIndicatorActivity posts on EventBus through a
 * registered Picked receiver.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.model.DoctorLabel;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import de.greenrobot.event.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.LabelGroup;
import eh.entity.mpi.PatientIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patient area's jobs of doctor 101 against the server stand-in: patient groups (labels) and
 * health indicators.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class PatientJobsTest {
    /**
     * Built by HttpClient.create at the end of setUp, so it carries the base URL, converters and
     * X-Access-Token header set before it.
     */
    private PatientHttpApi api;

    @Before
    public void setUp() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        // start returns the server's base URL; both the HTTP client and the JSON request URL below
        // are derived from it.
        String server = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(server)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        // Requests made through the JSON request path go to the same server as the HTTP client.
        Config.jsonRequestUrl = server + "*.jsonRequest";
        // The token for doctor 101 is stored in AppSession and also sent as a header on each
        // client request, so both paths act as the same doctor.
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        AppSession.doctorId = "101";
        AppSession.doctor = new Doctor();
        AppSession.doctor.doctorId = 101;
        AppSession.doctor.name = "Wang Lin";
        // Created only after the header is added, so its calls carry the token.
        api = HttpClient.getInstance().create(PatientHttpApi.class);
    }

    @Test
    public void aGroupNameIsUsedOnce() {
        DoctorLabel label = new DoctorLabel();
        label.doctorId = "101";
        label.name = "Hypertension";
        try {
            // The server already holds a Hypertension group for doctor 101, so blockingFirst is
            // expected to throw; reaching fail means the duplicate was accepted.
            api.createLabelGroup(label).blockingFirst();
            fail("the server took a second group of the same name");
        } catch (RuntimeException e) {
            // ExceptionHandle turns the thrown error into a code, and the test expects 609 for the
            // refused name.
            assertEquals(609, ExceptionHandle.handleException(e).code);
        }
        // Querying afterwards proves that nothing was stored: exactly one label with that name
        // remains.
        assertEquals(1, countGroupsNamed(api.queryLabelGroup(101).blockingFirst(), "Hypertension"));
    }

    @Test
    public void anIndicatorIsPickedByName() throws Exception {
        Picked receiver = new Picked();
        // Registered before the page opens so that the event posted on the pick reaches receiver;
        // it is unregistered right after the click, before the asserts run.
        EventBus.getDefault().register(receiver);
        SearchIndicatorActivity page = Robolectric.buildActivity(SearchIndicatorActivity.class).setup().get();
        ((EditText) page.findViewById(PatientResources.IdRes2.et_search)).setText("glucose");
        page.findViewById(PatientResources.IdRes2.tv_search).performClick();
        ListView list = (ListView) page.findViewById(PatientResources.IdRes2.listview);
        // the search's answer, as long as a person waits for it
        for (long end = System.currentTimeMillis() + 15000; list.getAdapter().getCount() != 1 && System.currentTimeMillis() < end; ) {
            // Sleeping gives the network thread time to answer; idling the main looper then
            // delivers the result to the list. The loop stops at one row or after 15 seconds, and
            // on timeout the click below runs anyway.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null view at position 0 is enough for the item listener; the page is expected to post
        // the indicator and finish.
        list.performItemClick(null, 0, 0);
        EventBus.getDefault().unregister(receiver);

        assertEquals("Blood glucose", receiver.indicator.name);
        assertEquals("mmol/L", receiver.indicator.unit);
        assertTrue(page.isFinishing());
    }

    /** The recording screen's part: it takes the indicator picked. */
    public static class Picked {
        /**
         * Stays null until an event arrives, so the asserts fail with a NullPointerException if
         * nothing was posted.
         */
        PatientIndicator indicator;

        /**
         * greenrobot EventBus finds this method by its onEventMainThread name and delivers
         * PatientIndicator events to it on the main thread.
         */
        public void onEventMainThread(PatientIndicator indicator) {
            this.indicator = indicator;
        }
    }

    /**
     * Counts labels whose labelName equals name exactly; name.equals treats a null labelName as no
     * match. With Hypertension and Diabetes listed, the result for Hypertension is 1.
     */
    private static int countGroupsNamed(LabelGroup group, String name) {
        int n = 0;
        for (LabelGroup.LableInfo info : group.list) {
            n += name.equals(info.labelName) ? 1 : 0;
        }
        return n;
    }
}
