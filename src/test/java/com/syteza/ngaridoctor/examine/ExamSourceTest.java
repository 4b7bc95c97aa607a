/*
 * Drives the examination request flow from the /examine/hospitallist route by tapping list rows
 * and typing into fields, then checks what the submission wrote into the stored check requests and
 * check sources. The @Before method logs doctor 101 in and builds the patient that both tests pass
 * along the route. pick is how every list row is chosen: it waits for the row to be laid out,
 * clicks it, then settles. The second test stops after the hospital pick and follows the hospital
 * header to the hospital's own page.
 */
package com.syteza.ngaridoctor.examine;

import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.select.HospitalHomeActivity;

import eh.entity.mpi.Patient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The logged-in doctor 101 requests a spine MRI for Zhao Min: he picks the hospital, the item, a
 * day with sources left and a source's time, and the request keeps that source. The chosen
 * hospital's header (short name, grade, address) opens its page, whose phone icon can be tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class ExamSourceTest {
    /**
     * Assigned afresh by logIn before each test, so the two tests never drive the same Host.
     */
    private Host host;
    private Patient patient;

    @Before
    public void logIn() throws Exception {
        host = Host.loggedIn();
        patient = new Patient();
        patient.setMpiId("p001");
        patient.setPatientName("Zhao Min");
        patient.certificate = "330100198003120021";
    }

    @Test
    public void checkIsRequestedOnAFreeSource() throws Exception {
        CheckRequest check = new CheckRequest();
        check.diseaseCode = "M54";
        check.setDisease("Back pain");
        // No organ is set on the CheckRequest, so the hospital comes from the first pick; only the
        // diagnosis travels with it.
        ARouter.getInstance().build("/examine/hospitallist").withSerializable("patient", patient)
                .withSerializable("checkRequest", check).navigation(host.current());
        pick(0);
        host.step("click Spine MRI");
        // the seed's MRI sources, on one day far ahead
        String day = StandinServer.find("checkSources", "chkSourceId", 1).get("workDate").getAsString();
        assertTrue(host.screen(), host.screenWith(day + " 上午  余2").contains(day + " 上午  余2"));
        // The second pick takes the first day row, the 上午 row with 余2. The third pick takes the
        // first time row, 08:30:00 - 09:00:00 numbered 2号.
        pick(0);
        assertTrue(host.screen(), host.screenWith(day + " 08:30:00 - " + day + " 09:00:00  2号").contains(day + " 08:30:00 - " + day + " 09:00:00  2号"));
        pick(0);
        host.step("type ed_zhushu Back pain for a month");
        host.step("type ed_dis_history None");
        host.step("click tv_submit");
        host.step("click accpet_submit");
        // the new request's detail opens with the server's answer
        host.until(() -> host.current() instanceof ExaminationDetailActivity);

        JsonArray checks = StandinServer.data().getAsJsonArray("checkRequests");
        JsonObject saved = checks.get(checks.size() - 1).getAsJsonObject();
        assertEquals(host.screen(), "Spine MRI", saved.get("checkItemName").getAsString());
        assertEquals(1, saved.get("chkSourceId").getAsInt());
        // The stored startDate is the source's day at 08:00:00, while the time row tapped read
        // 08:30:00 - 09:00:00. For example, a workDate of D yields "D 08:00:00" here, so the two
        // values are checked separately.
        assertEquals(day + " 08:00:00", saved.get("startDate").getAsString());
        // Comparing the two JsonElements ties the booking to the source: source 1 must now carry
        // the new request's id.
        assertEquals(saved.get("checkRequestId"), StandinServer.find("checkSources", "chkSourceId", 1).get("checkRequestId"));
        assertEquals(ExaminationDetailActivity.class, host.current().getClass());
    }

    @Test
    public void hospitalHeaderOpensTheHospitalPage() throws Exception {
        ARouter.getInstance().build("/examine/hospitallist").withSerializable("patient", patient)
                .withSerializable("checkRequest", new CheckRequest()).navigation(host.current());
        pick(0);
        String header = host.screenWith("88 Riverside Road, Hangzhou");
        // The header shows the short name Riverside Hospital, whereas the hospital page checked
        // below shows Riverside General Hospital.
        assertTrue(header, header.contains("Riverside Hospital\n  三级甲等\n  88 Riverside Road, Hangzhou"));
        host.step("click llorgan");
        host.until(() -> host.current() instanceof HospitalHomeActivity && host.screen().contains("88 Riverside Road, Hangzhou"));

        assertEquals(HospitalHomeActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Riverside General Hospital\n  三级甲等\n  88 Riverside Road, Hangzhou"));
        assertTrue(host.current().findViewById(R.id.imgcallicon).isEnabled());
    }

    /** Taps the row of the screen's list, once the list has loaded it. */
    private void pick(int row) {
        // The list is looked up once. The wait then re-reads its child at row, which is null until
        // the adapter has laid that row out.
        ListView list = (ListView) host.find("lv_list");
        host.until(() -> list.getChildAt(row) != null);
        // row is passed as both the position and the id of the click.
        list.performItemClick(list.getChildAt(row), row, row);
        // Settling lets the click's screen change and loading finish before the caller's next step
        // reads the screen.
        host.settle(2000);
    }
}
