/*
 * Drives a refusal of consult 999 through RequestHelper against StandinServer and expects it to
 * fail with a code starting with 609 rather than succeed. setUp boots the app, starts
 * StandinServer and points both HttpClient and Config.jsonRequestUrl at its base URL. It also
 * opens a session for doctor 101 and puts its token into the X-Access-Token header. refuse sends
 * the request and then runs the main looper until one of the two callbacks has written its field
 * or 15 seconds pass. The test then reads only those two fields.
 */
package com.syteza.ngaridoctor.inquire;

import android.os.Looper;

import com.android.sys.component.request.RequestHelper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.inquire.http.request.ConsultService_refuseConsultRequest;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandinServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inquiries: an inquiry that is not pending cannot be refused.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class InquiryJobsTest {

    /**
     * Written by the fail callback as the code and the message joined by a space, e.g. "609 "
     * followed by the server's text. It stays null while no failure has arrived, and that keeps
     * the wait loop going.
     */
    private String failed;
    private boolean refused;

    @Before
    public void setUp() throws Exception {
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        String base = StandinServer.start();
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(base)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        // RequestHelper requests are addressed through this URL, which is built on the same base
        // as HttpClient with the "*.jsonRequest" suffix appended.
        Config.jsonRequestUrl = base + "*.jsonRequest";
    }

    private void refuse(int consultId) throws InterruptedException {
        ConsultService_refuseConsultRequest request = new ConsultService_refuseConsultRequest();
        request.consultId = consultId;
        request.reason = "Please see a cardiologist in person";
        request.doctorId = 101;
        RequestHelper.request(request, new RequestHelper.StringCallback() {
            @Override
            public void onSuccess(String result) {
                refused = true;
            }
        }, new RequestHelper.ObjectFailCallback() {
            @Override
            public void onFail(int code, String msg) {
                failed = code + " " + msg;
            }
        });
        // the server's answer, as long as a person waits for it
        for (long end = System.currentTimeMillis() + 15000; !refused && failed == null && System.currentTimeMillis() < end; ) {
            // Each pass sleeps 20 ms to let the reply arrive.
            Thread.sleep(20);
            // Running the posted main-thread work here is what lets the callbacks set refused or
            // failed.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void inquiryThatIsNotPendingCannotBeRefused() throws Exception {
        refuse(999);

        assertFalse(refused);
        // failed doubles as the assertion message, so a wrong code shows its full text in the
        // report.
        assertTrue(failed, failed.startsWith("609"));
    }
}
