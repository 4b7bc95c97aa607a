package com.syteza.ngaridoctor.remoteclinic;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;
import eh.entity.mpi.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The confirm step of booking a remote clinic for patient Zhao Min on doctor 102's cloud source
 * 701, received by the organ's remote centre: the order is placed, or refused when the source
 * was taken meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class RemoteClinicConfirmTest {
    private JsonObject source;

    @Before
    public void setUp() throws Exception {
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        String server = StandinServer.start();
        System.setProperty("ngr.server", server);
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        Config.jsonRequestUrl = server + "*.jsonRequest";
        AppSession.accessToken = StandinServer.openSession(101);
        LoginManager.getInstance().setAccessToken(AppSession.accessToken);
        AppSession.doctorId = "101";
        Doctor doctor = read(StandinServer.find("doctors", "doctorId", 101), Doctor.class);
        doctor.idNumber = "110101197001010011";
        UserInfoResponse.Properties properties = new UserInfoResponse.Properties();
        properties.setDoctor(doctor);
        UserInfoResponse.Body body = new UserInfoResponse.Body();
        body.setProperties(properties);
        UserInfoResponse info = new UserInfoResponse();
        info.setBody(body);
        AppSession.doctor = doctor;
        AppSession.getInstance().saveUserInfo(info);
        source = StandinServer.find("cloudSources", "doctorID", 102).getAsJsonArray("sources").get(0).getAsJsonObject();
    }

    @Test
    public void confirmingPlacesTheOrder() throws Exception {
        JsonArray clinics = StandinServer.data().getAsJsonArray("cloudClinics");
        int before = clinics.size();

        RemoteClinicSigningActvity activity = confirm();
        // the server's answer takes the doctor back to the cloud clinic page (the screen restarted itself on top before)
        Host.idleUntil(() -> clinics.size() > before && shadowOf(activity).peekNextStartedActivity() != null
                && CloudClinicMainActivity.class.getName().equals(shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));

        assertEquals("Riverside General Hospital  Remote Centre, Room 5",
                ((TextView) activity.findViewById(R.id.mTv_visit_addr)).getText().toString());
        assertEquals(before + 1, clinics.size());
        JsonObject order = clinics.get(before).getAsJsonObject();
        assertEquals(701, order.get("appointSourceId").getAsInt());
        assertEquals("p001", order.get("mpiid").getAsString());
        // the receiving side, as the app posts it: the organ's remote centre
        assertEquals(190, order.get("oppdoctor").getAsInt());
        assertEquals(CloudClinicMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSourceTakenMeanwhileIsRefused() throws Exception {
        JsonArray clinics = StandinServer.data().getAsJsonArray("cloudClinics");
        int before = clinics.size();
        // an appointment (预约) holds the source meanwhile
        JsonObject held = new JsonObject();
        held.add("appointSourceId", source.get("appointSourceId"));
        StandinServer.data().getAsJsonArray("appointRecords").add(held);

        confirm();
        // the server's refusal, in a dialog (the loading one is no AlertDialog)
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        assertEquals(before, clinics.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("号源已约满", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        StandinServer.data().getAsJsonArray("appointRecords").remove(held);
    }

    /** Once the doctor has turned to another address, the back key asks before the screen closes. */
    @Test
    public void backKeyAfterAChoiceAsksFirst() throws Exception {
        RemoteClinicSigningActvity activity = open();
        activity.findViewById(R.id.mLayout_visit_addr).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
    }

    /** Opens the confirm screen as the cloud clinic page does after a source is picked, and submits. */
    private RemoteClinicSigningActvity confirm() throws Exception {
        RemoteClinicSigningActvity activity = open();
        activity.findViewById(R.id.mTvSubmit).performClick();
        return activity;
    }

    /** Opens the confirm screen as the cloud clinic page does after a source is picked. */
    private RemoteClinicSigningActvity open() throws Exception {
        AppointSourceEvent event = new AppointSourceEvent();
        event.bussType = 4;
        event.admissionDoctor = read(StandinServer.find("doctors", "doctorId", 102), Doctor.class);
        event.admissionNumSource = read(source, AppointSource.class);
        event.inDoctorSource = new AppointSource();
        event.isAllAppointSource = true;
        event.isCloud = true;
        Patient patient = read(StandinServer.find("patients", "mpiId", "p001"), Patient.class);
        patient.certificate = "330102198003120021";
        RemoteClinicSigningActvity activity = Robolectric.buildActivity(RemoteClinicSigningActvity.class, new Intent()
                .putExtra("KEY_DATA_SERIALIZABLE", event).putExtra("patient", patient)
                .putExtra("clearTopAcitivity", CloudClinicMainActivity.class.getName())).setup().get();
        // the receiving doctor and his address load first; submitting asks for them
        Host.idleUntil(() -> ((TextView) activity.findViewById(R.id.mTv_visit_addr)).getText().length() > 0);
        return activity;
    }

    private static <T> T read(JsonObject json, Class<T> type) throws Exception {
        return JsonParse.getInstance().jsonMapper().readValue(json.toString(), type);
    }
}
