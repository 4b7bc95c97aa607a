/*
 * Logs doctor 101 in through LoginManager rather than the login screens, creates a consultation
 * with doctor 102 straight through ConsultationApi, then opens its detail by ARouter and checks
 * that the diagnosis and the invited doctor show. The order matters: the main looper runs first,
 * the session must exist before the request is sent, and the detail can only open once the request
 * has returned the new id.
 */
package com.syteza.ngaridoctor.consultation;

import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.welveno.http.HttpClient;

import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Handling a consultation: its detail shows the patient's diagnosis and the invited doctor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ConsultationDetailTest {

    @Test
    public void detailShowsTheRequestedConsultation() throws Exception {
        // the app's start work posted to the main thread runs before its first screen
        shadowOf(Looper.getMainLooper()).idle();
        // The callback is null; the answer is awaited below through AppSession.doctor.
        LoginManager.getInstance().loginWithPassword("13800000001", "doctor101", null);
        // Made after the login call, this Host only waits and reads the screen.
        Host host = new Host();
        // the login's answer: the request below goes with its session
        host.until(() -> AppSession.doctor != null);
        // Patient p001 from depart 11, with the diagnosis Unstable angina that the detail must
        // show.
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p001");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDepart(11);
        meetClinic.setRequestDoctor(101);
        meetClinic.setDiagianName("Unstable angina");
        meetClinic.setRequestMode(1);
        // One invited doctor, 102, in depart 12; the detail shows him as Chen Yu.
        RequestMeetClinicRequestBean target = new RequestMeetClinicRequestBean();
        target.targetOrgan = 1;
        target.targetDepart = 12;
        target.targetDoctor = 102;
        // blockingFirst waits on this thread for the server's answer, whose meetClinicId is the
        // new consultation's id.
        int id = HttpClient.getInstance().create(ConsultationApi.class)
                .requestConsultationWithOtherDocs(meetClinic, Collections.singletonList(target), new ArrayList<Otherdoc>())
                .blockingFirst().meetClinicId;

        // The id has to exist on the server before the detail loads it.
        ARouter.getInstance().build("/consult/detail").withInt("meetclinicId", id).navigation();
        host.screenWith("Unstable angina");
        assertTrue(host.screen(), host.screen().contains("Unstable angina") && host.screen().contains("Chen Yu"));
    }
}
