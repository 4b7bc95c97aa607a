package com.syteza.ngaridoctor.me;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.sys.action.ActionCallbacks;
import com.android.sys.component.request.RequestHelper;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.action.DoctorCertificateRequest;
import com.syteza.ngaridoctor.action.PerfectDoctorInfoRequest;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.request.QuerySessionDetail;
import com.syteza.ngaridoctor.http.response.PendingTaskList;
import com.syteza.ngaridoctor.http.response.SessionDetailList;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import eh.entity.base.DoctorInfo;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, certification, task and message jobs of a logged-in doctor against the server stand-in.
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
        AppSession.accessToken = StandinServer.openSession(102);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
    }

    @Test
    public void submittedCertificationAwaitsAudit() throws Exception {
        DoctorInfo info = new DoctorInfo();
        info.doctorId = 102;
        info.name = "Chen Yu";
        info.idNumber = "330102199001011234";
        info.organ = 1;
        info.proTitle = "3";
        info.status = 0;

        assertTrue(send(new PerfectDoctorInfoRequest(info, 2)).contains("\"code\":200"));
        String answer = send(new DoctorCertificateRequest(null, 102));

        GetByDoctorIdResponse response = Config.jsonMapper.readValue(answer, GetByDoctorIdResponse.class);
        assertEquals(Integer.valueOf(2), response.getBody().doctor.getStatus());
        assertEquals("330102199001011234", response.getBody().doctor.getIdNumber());
    }

    @Test
    public void doctorInfoPageShowsTheDoctor() throws Exception {
        DoctorIntroduceActivity page = Robolectric.buildActivity(DoctorIntroduceActivity.class,
                new Intent().putExtra("doctorId", 101)).setup().get();
        TextView name = (TextView) page.findViewById(R.id.name);
        for (int n = 0; n < 200 && name.getText().length() == 0; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Wang Lin", name.getText().toString());
        assertEquals("Riverside General Hospital", ((TextView) page.findViewById(R.id.hospital)).getText().toString());
    }

    @Test
    public void pendingTasksArePagedAfterTheLastShown() {
        MainHttpService api = HttpClient.getInstance().create(MainHttpService.class);
        AppSession.accessToken = StandinServer.openSession(101);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);

        PendingTaskList first = api.findPendingTaskAsc("101", 0, 1).blockingFirst();
        PendingTaskList next = api.findPendingTaskAsc("101", first.get(0).id, 10).blockingFirst();

        assertEquals(1, first.size());
        assertEquals("Transfer request to review", next.get(0).info);
    }

    @Test
    public void systemMessagesOfTheSession() throws Exception {
        AppSession.accessToken = StandinServer.openSession(101);
        QuerySessionDetail request = new QuerySessionDetail();
        request.sessionId = 1;
        request.memberId = 101;
        request.memberType = 1;
        request.page = 1;
        final AtomicReference<Serializable> answer = new AtomicReference<>();

        RequestHelper.request(request, new RequestHelper.ObjectSuccessCallback<Serializable>() {
            @Override
            public void onSuccess(Serializable response) {
                answer.set(response);
            }
        }, null);
        for (int n = 0; n < 200 && answer.get() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        SessionDetailList details = (SessionDetailList) answer.get();
        assertEquals(1, details.size());
        assertEquals("101", details.get(0).sessionMessage.doctorId);
    }

    private static String send(ActionCallbacks action) throws InterruptedException {
        final AtomicReference<String> answer = new AtomicReference<>();
        action.setSuccessListener(new ActionCallbacks.RequestSuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                answer.set(info.result);
            }
        });
        action.send();
        for (int n = 0; n < 200 && answer.get() == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }
}
