package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.consultation.http.ConsultationApi;
import com.syteza.ngaridoctor.consultation.http.model.RequestMeetClinicRequestBean;
import com.syteza.ngaridoctor.host.Host;
import com.welveno.http.HttpClient;

import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Consultation jobs on their screens: a doctor requests a consultation for a patient (type,
 * purpose, an invited doctor picked by department) and finds it on the consultation screen; the
 * requesting doctor cancels a pending consultation from its chat, giving a reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationScreensTest {

    /** A tap on a view of a screen the app has come back to (the host follows only new screens). */
    static void click(Host host, Activity screen, String id) {
        screen.findViewById(id(screen, id)).performClick();
        host.settle(2000);
    }

    static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /** A tap on a row of the shown list. */
    static void pick(Host host, String text) {
        View row = host.find(text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle(1000);
    }

    /** The action bar the screen shows. */
    static ActionbarFrameLayout actionBar(View view) {
        if (view instanceof ActionbarFrameLayout) {
            return (ActionbarFrameLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionbarFrameLayout found = actionBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Tells only of the activities created. */
    abstract static class Created implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        public void onActivityDestroyed(Activity activity) { }
    }

    /** A consultation doctor 101 requested with doctor 102 (as its request screen sends it). */
    static int request() {
        MeetClinic meetClinic = new MeetClinic();
        meetClinic.setMpiid("p001");
        meetClinic.setRequestOrgan(1);
        meetClinic.setRequestDepart(11);
        meetClinic.setRequestDoctor(101);
        meetClinic.setRequestMode(1);
        RequestMeetClinicRequestBean target = new RequestMeetClinicRequestBean();
        target.targetOrgan = 1;
        target.targetDepart = 12;
        target.targetDoctor = 102;
        return HttpClient.getInstance().create(ConsultationApi.class)
                .requestConsultationWithOtherDocs(meetClinic, Collections.singletonList(target), new ArrayList<Otherdoc>())
                .blockingFirst().meetClinicId;
    }

    @Test
    public void requestConsultationAndSeeItInList() throws Exception {
        Host host = Host.loggedIn();
        Patient patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Wang Fang");
        // as the patient's follow-up chat opens it
        ARouter.getInstance().build("/consult/request").withInt("requestType", 1).withSerializable("patient", patient).navigation();
        host.settle(2000);
        Activity request = host.current();
        click(host, request, "ll_clinic_type");
        pick(host, "术前讨论");
        actionBar(host.current().getWindow().getDecorView()).getNavigationView().performClick();
        click(host, request, "ll_clinic_purpose");
        pick(host, "制定治疗方案");
        host.step("click 确定");
        final Activity[] expected = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Created() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (expected[0] == null) {
                    expected[0] = activity;
                }
            }
        });
        click(host, request, "ll_invite_doctors");
        pick(host, "Neurology");
        host.settle(1000);
        // the picked doctor joins the expected doctors' screen, which the app brings back to the top
        View doctor = host.find("tv_name");
        ((View) doctor.getParent()).performClick();
        assertEquals(expected[0].getClass().getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        click(host, expected[0], "tv_confirm");
        ((EditText) request.findViewById(id(request, "chubuzhenduan"))).setText("Unstable angina");
        click(host, request, "btn_submit");

        JsonArray kept = StandinServer.data().getAsJsonArray("meetClinics");
        JsonObject record = kept.get(kept.size() - 1).getAsJsonObject();
        JsonObject meetClinic = record.getAsJsonObject("meetClinic");
        assertEquals("Unstable angina", meetClinic.get("diagianName").getAsString());
        assertEquals("2", meetClinic.get("meetclinicTypes").getAsString());
        assertEquals("2", meetClinic.get("meetclinicAims").getAsString());
        assertEquals(102, record.getAsJsonArray("results").get(0).getAsJsonObject().get("targetDoctor").getAsInt());

        ARouter.getInstance().build("/consult/main").navigation();
        host.settle(3000);
        assertTrue(host.screen(), host.screen().contains("Unstable angina") && host.screen().contains("Chen Yu"));
    }

    @Test
    public void requesterCancelsFromTheConsultationChat() throws Exception {
        Host host = Host.loggedIn();
        int id = request();
        // as the consultation's detail opens its chat
        ChatActivity.start(host.current(), "mc" + id, id, null);
        host.settle(3000);
        host.step("click 取消会诊");
        pick(host, "已经由另外的医生完成了会诊");
        host.step("click 提交");

        JsonObject kept = null;
        for (JsonElement e : StandinServer.data().getAsJsonArray("meetClinics")) {
            if (e.getAsJsonObject().getAsJsonObject("meetClinic").get("meetClinicId").getAsInt() == id) {
                kept = e.getAsJsonObject().getAsJsonObject("meetClinic");
            }
        }
        assertEquals(9, kept.get("meetClinicStatus").getAsInt());
        assertEquals("已经由另外的医生完成了会诊", kept.get("cancelCause").getAsString());
    }
}
