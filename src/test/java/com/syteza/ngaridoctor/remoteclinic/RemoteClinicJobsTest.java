/*
 * Runs remote clinic screens under Robolectric against StandinServer with doctor 101 logged in by
 * hand. setUp points the app's request URL at the server and fills AppSession and LoginManager
 * with a session and a doctor record. Each test builds one activity from intent extras, waits with
 * Host.idleUntil for the server's reply to land, then checks the activity's adapter or views, the
 * event caught on AppEventBus, the latest toast, or the arrays in StandinServer.data(). The
 * invoice tests share issueInvoice; historyRows and find read the list on screen.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.eventbus.AppEventBus;
import com.syteza.ngaridoctor.events.listener.AppointSourceListener;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.remoteclinic.data.CloudClinicHistoryReceiveRecordAdapter;
import com.syteza.ngaridoctor.remoteclinic.invoice.IssueInvoiceActivity;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.JsonArray;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Remote clinic jobs of doctor 101 against the server stand-in: the desk's history of received
 * clinics, picking a doctor's cloud source to book, issuing an invoice, and an invoice refused for
 * an appointment that already has one.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class RemoteClinicJobsTest {

    /**
     * Runs before each test. The server address goes into the ngr.server property before
     * AppBootstrap.init2, and Config.jsonRequestUrl is set after it, so any value init2 puts there
     * is replaced.
     */
    @Before
    public void setUp() throws Exception {
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        String server = StandinServer.start();
        System.setProperty("ngr.server", server);
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        Config.jsonRequestUrl = server + "*.jsonRequest";
        AppSession session = AppSession.getInstance();
        // The same token goes to both AppSession and LoginManager; the doctor id is kept as a
        // string.
        AppSession.accessToken = StandinServer.openSession(101);
        LoginManager.getInstance().setAccessToken(AppSession.accessToken);
        AppSession.doctorId = "101";
        // Doctor 101's JSON record is turned into a Doctor through the app's own mapper, by way of
        // its text.
        Doctor doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 101).toString(), Doctor.class);
        // The doctor is nested as properties in a body in a UserInfoResponse, the form
        // saveUserInfo takes; AppSession.doctor is also set directly.
        UserInfoResponse.Properties properties = new UserInfoResponse.Properties();
        properties.setDoctor(doctor);
        UserInfoResponse.Body body = new UserInfoResponse.Body();
        body.setProperties(properties);
        UserInfoResponse info = new UserInfoResponse();
        info.setBody(body);
        AppSession.doctor = doctor;
        session.saveUserInfo(info);
    }

    @Test
    public void deskHistoryListsTheReceivedClinics() throws Exception {
        // setup() takes the activity through create, start and resume; its records arrive from the
        // server later, so the rows are polled.
        CloudClinicHistoryRecordActivity activity = Robolectric.buildActivity(CloudClinicHistoryRecordActivity.class).setup().get();
        // Each part's title row comes before its records: one unfinished record, then three
        // completed ones, with Zhao Min twice. List.equals compares element by element, so order,
        // count and duplicates all matter.
        List<String> received = Arrays.asList("unfinished:title", "unfinished:Zhao Min", "completed:title", "completed:Liu Qiang", "completed:Zhao Min", "completed:Zhao Min");
        Host.idleUntil(() -> received.equals(historyRows(activity)));

        assertEquals(received, historyRows(activity));
    }

    /** The rows of the desk's history: each one's part and its patient, or "title" for a part's title. */
    private static List<String> historyRows(CloudClinicHistoryRecordActivity activity) {
        ListAdapter adapter = find(activity.getWindow().getDecorView(), android.widget.ListView.class).getAdapter();
        // A ListView with headers or footers hands back a HeaderViewListAdapter; unwrapping it
        // reaches the records adapter that the cast below needs.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> rows = new ArrayList<>();
        for (CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam row
                : ((CloudClinicHistoryReceiveRecordAdapter) adapter).getRecords()) {
            // A row with no request is a part's title: status completed with a null request gives
            // "completed:title".
            rows.add(row.status + ":" + (row.request == null ? "title" : row.request.appointrecord.getPatientName()));
        }
        return rows;
    }

    @Test
    public void bookingPicksADoctorsCloudSource() throws Exception {
        final List<AppointSourceEvent> picked = new ArrayList<>();
        // Collects every AppointSourceEvent published while the test runs; the test expects
        // exactly one.
        AppEventBus.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceSelected(AppointSourceEvent event) {
                picked.add(event);
            }
        });
        Doctor doctor = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("doctors", "doctorId", 102).toString(), Doctor.class);
        SelectAppointSourceActivity dates = Robolectric.buildActivity(SelectAppointSourceActivity.class,
                new Intent().putExtra("KEY_DATA_SERIALIZABLE", doctor).putExtra("KEY_DATA_INTEGER", 4)).setup().get();
        RecyclerView dateList = (RecyclerView) dates.findViewById(R.id.recyclerview);
        // Waits for at least two items; the next line then requires exactly two.
        Host.idleUntil(() -> dateList.getAdapter() != null && dateList.getAdapter().getItemCount() >= 2);
        // A name row (organ and profession), then the doctor's date with its free sources.
        assertEquals(2, dateList.getAdapter().getItemCount());
        // The date is handed to the by-date screen in its intent rather than by a tap on this
        // list.
        AppointSourceDate date = ((com.syteza.ngaridoctor.remoteclinic.data.SelectAppointSourceAdapter) dateList.getAdapter()).getItem(1);

        SelectAppointSourceByDateActivity sources = Robolectric.buildActivity(SelectAppointSourceByDateActivity.class,
                new Intent().putExtra("KEY_DATA_SERIALIZABLE", date).putExtra("doctor", doctor).putExtra("KEY_DATA_INTEGER", 4)).setup().get();
        RecyclerView sourceList = (RecyclerView) sources.findViewById(R.id.recyclerview);
        Host.idleUntil(() -> sourceList.getAdapter() != null && sourceList.getAdapter().getItemCount() > 0);
        // RecyclerView creates its child views only during layout, so measuring and laying it out
        // at 720 by 1280 makes the first source row exist before getChildAt(0) clicks it.
        sourceList.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        sourceList.layout(0, 0, 720, 1280);
        sourceList.getChildAt(0).performClick();

        assertEquals(1, picked.size());
        assertTrue(picked.get(0).isCloud);
        assertEquals(701, picked.get(0).admissionNumSource.getAppointSourceId());
        assertEquals(Integer.valueOf(102), picked.get(0).admissionDoctor.doctorId);
    }

    @Test
    public void invoiceIsIssuedForFinishedClinics() throws Exception {
        JsonArray invoices = StandinServer.data().getAsJsonArray("invoices");
        int before = invoices.size();

        issueInvoice(503);
        // Both conditions are needed: the invoice is added and record 503 gains its invoiceId.
        Host.idleUntil(() -> invoices.size() > before && StandinServer.find("cloudClinics", "appointRecordId", 503).has("invoiceId"));

        assertEquals(before + 1, invoices.size());
        assertEquals("[503]", invoices.get(before).getAsJsonObject().get("records").toString());
        // The new invoice's id equals the count after adding it: with two invoices before, it sits
        // at index 2 and has id 3.
        assertEquals(before + 1, StandinServer.find("cloudClinics", "appointRecordId", 503).get("invoiceId").getAsInt());
    }

    @Test
    public void invoiceIsRefusedForAnInvoicedClinic() throws Exception {
        JsonArray invoices = StandinServer.data().getAsJsonArray("invoices");
        int before = invoices.size();

        // Record 502 already has an invoice, so the server refuses; the toast text is awaited and
        // the invoice count stays as it was.
        issueInvoice(502);
        Host.idleUntil(() -> "您选择的预约单中包含了开过发票的记录".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before, invoices.size());
        assertEquals("您选择的预约单中包含了开过发票的记录", ShadowToast.getTextOfLatestToast());
    }

    /** Fills the paper invoice form for the patient of the clinic and confirms it. */
    private static void issueInvoice(int clinicId) throws Exception {
        // The clinic record's mpiid leads to the patient record, which becomes the Patient put in
        // the intent.
        Patient patient = JsonParse.getInstance().jsonMapper().readValue(StandinServer.find("patients", "mpiId",
                StandinServer.find("cloudClinics", "appointRecordId", clinicId).get("mpiid").getAsString()).toString(), Patient.class);
        // clinicIds goes as an ArrayList so it can travel in the intent; the price is fixed at
        // 50.0.
        IssueInvoiceActivity activity = Robolectric.buildActivity(IssueInvoiceActivity.class, new Intent()
                .putExtra("clinicIds", new ArrayList<>(Arrays.asList(clinicId))).putExtra("patient", patient)
                .putExtra("totalPrice", 50.0)).setup().get();
        ((TextView) activity.findViewById(R.id.tv_addressee_info)).setText(patient.getPatientName());
        ((TextView) activity.findViewById(R.id.tv_phone_info)).setText(patient.getMobile());
        ((TextView) activity.findViewById(R.id.tv_area_info)).setText("Riverside");
        ((TextView) activity.findViewById(R.id.et_detailed_address_info)).setText("1 River Rd");
        // Confirm must open the AlertDialog at once, since getLatestDialog is read straight after;
        // its positive button sends the request.
        activity.findViewById(R.id.tv_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Pre-order, depth-first search: the view itself is checked before its children and the first
     * match wins; null when none matches.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
