/*
 * Calls ConsultationApi directly against StandinServer with no screens, switching the logged-in
 * doctor between requester 101 and invited doctor 102 through as(). setUp starts the server,
 * points the app's JSON request URL and HttpClient at it and logs 101 in. Each test then creates a
 * consultation and checks the states the server reports back. Every call blocks with
 * blockingFirst, so the steps run in order.
 */
package com.syteza.ngaridoctor.consultation;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.action.SaveMeetReport_SaveMeetReportNewAction;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.consultation.http.model.RequestYjMeetClinicRequestBean;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import io.reactivex.observers.TestObserver;
import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Consultation: a doctor requests a consultation with an invited doctor; the invited doctor
 * refuses it, or accepts and replies; an
 * ended consultation cannot be ended again; a talk group is renamed.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ConsultationJobsTest {

    /**
     * API of doctor 101 set in setUp; a test that acts as another doctor gets its own API from
     * as().
     */
    private ConsultationApi api;
    /**
     * Base URL from StandinServer.start(), shared by Config.jsonRequestUrl and HttpClient.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        base = StandinServer.start();
        // Legacy JSON requests go to the base URL with the *.jsonRequest pattern.
        Config.jsonRequestUrl = base + "*.jsonRequest";
        // Set only when no factory exists yet, so one made earlier is kept across tests.
        if (Config.jsonFactory == null) {
            Config.jsonFactory = new ObjectMapper().getFactory();
        }
        api = as(101);
    }

    /** The API as the given doctor, logged in. */
    private ConsultationApi as(int doctorId) {
        // Rebuilds the client for each call of as(), with Jackson converting answers and
        // JsonBodyConverter the request bodies.
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(base)
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        // A new session for doctorId replaces the shared token, and the header below sends it, so
        // the calls that follow run as that doctor.
        AppSession.accessToken = StandinServer.openSession(doctorId);
        HttpClient.getInstance().addHeader("X-Access-Token", AppSession.accessToken);
        return HttpClient.getInstance().create(ConsultationApi.class);
    }

    /**
     * A mode 1 consultation from doctor 101 for patient p001 with doctor 102 invited; returns the
     * new meetClinicId.
     */
    private int request() {
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p001");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDepart(11);
        meetClinic.setRequestDoctor(101);
        meetClinic.setDiagianName("Unstable angina");
        meetClinic.setRequestMode(1);
        RequestMeetClinicRequestBean target = new RequestMeetClinicRequestBean();
        target.targetOrgan = 1;
        target.targetDepart = 12;
        target.targetDoctor = 102;
        return api.requestConsultationWithOtherDocs(meetClinic, Collections.singletonList(target), new ArrayList<Otherdoc>())
                .blockingFirst().meetClinicId;
    }

    @Test
    public void invitedDoctorRefuses() {
        int id = request();

        // the invited doctor refuses his own part of it, by its result id
        ConsultationApi invited = as(102);
        // The inner call reads doctor 102's resultId, his own part of the consultation, which the
        // refusal needs along with its reason.
        invited.refuseConsultation(id, "Out of my field", invited.getConsultationDetail(id, 102, 0, 0).blockingFirst().resultId).blockingFirst();

        // Read back as the requester; inDoctors holds only the one invited doctor, whose exeStatus
        // the refusal set to 8.
        MeetClinicDetailResponse detail = as(101).getConsultationDetail(id, 101, 0, 0).blockingFirst();
        assertEquals(8, detail.inDoctors.get(0).exeStatus);
    }

    @Test
    public void endedConsultationCannotBeEndedAgain() {
        int id = request();
        assertTrue(api.endConsultation(id, 1).blockingFirst());

        // test() subscribes without blocking and awaitTerminalEvent waits, so the error can be
        // checked instead of thrown as blockingFirst would.
        TestObserver<Boolean> again = api.endConsultation(id, 1).test();
        again.awaitTerminalEvent();
        again.assertError(Throwable.class);
        // The second end fails and leaves the status at 2.
        assertEquals(2, api.getConsultationDetail(id, 101, 0, 0).blockingFirst().meetClinic.getMeetClinicStatus().intValue());
    }

    @Test
    public void yjConsultationAcceptedRepliedAndEnded() {
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p002");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDoctor(101);
        meetClinic.setDiagianName("Stroke follow-up");
        // Mode 3 takes the Yj request bean; no requesting department is set here.
        meetClinic.setRequestMode(3);
        RequestYjMeetClinicRequestBean target = new RequestYjMeetClinicRequestBean();
        target.targetOrgan = 1;
        target.targetDepart = 12;
        target.targetDoctor = 102;
        int id = api.requestYjConsultationWithOtherDocs(meetClinic, Collections.singletonList(target), new ArrayList<Otherdoc>())
                .blockingFirst().meetClinicId;

        ConsultationApi invited = as(102);
        // Doctor 102 reads his resultId, accepts, and then saves his report under that id; the
        // accept has to come before the report.
        int resultId = invited.getConsultationDetail(id, 102, 0, 0).blockingFirst().resultId;
        invited.markAccepted(resultId).blockingFirst();
        SaveMeetReport_SaveMeetReportNewAction.Param1 report = new SaveMeetReport_SaveMeetReportNewAction.Param1();
        report.meetClinicResultId = resultId;
        report.meetReport = "Keep antiplatelet therapy";
        report.exeDoctor = 102;
        invited.saveMeetReport(report).blockingFirst();

        ConsultationApi requester = as(101);
        MeetClinicDetailResponse detail = requester.getConsultationDetail(id, 101, 0, 0).blockingFirst();
        // The requester reads the reports for every result id of the detail; with one invited
        // doctor, index 0 is his.
        ArrayList<FindReportByListResponse.Param1> reports = requester.findReportsByIds(detail.meetClinicResultIds, 0, 101).blockingFirst();
        assertEquals("Keep antiplatelet therapy", reports.get(0).meetClinicResult.getMeetReport());
        // Ended with 3 as the second argument, where the earlier test used 1.
        assertTrue(requester.endConsultation(id, 3).blockingFirst());
    }

    @Test
    public void renameTalkGroup() {
        // The seed's group g1 holds two doctors before it is renamed.
        assertEquals(2, api.findGroupDoctors("g1").blockingFirst().size());

        api.updateGroupTitle("Heart team", "g1", 0, "101").blockingFirst();

        // The title read back is the one just set by doctor 101.
        assertEquals("Heart team", api.getGroupTitle("g1").blockingFirst());
    }
}
