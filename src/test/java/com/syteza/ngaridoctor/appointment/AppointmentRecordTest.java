/*
 * Drives doctor 101's appointment screens through ARouter paths and checks what they show and what
 * the server keeps for appointment record 1. Each test starts from the session that logIn makes.
 * The detail and list tests wait for a known text with screenWith before they assert, so the
 * screen has loaded by then. The cancel test runs cancel() twice on the same record: the first run
 * moves its appointStatus to 2 and stores the picked reason, and the second stays on the reasons
 * screen with the server's refusal.
 */
package com.syteza.ngaridoctor.appointment;

import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Appointment records of the logged-in doctor 101: the detail of Zhao Min's appointment, its
 * cancel with a reason, and a second cancel that the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AppointmentRecordTest {
    /**
     * Host of the running test, replaced before each test by logIn, so no screen or session
     * carries over from one test to the next.
     */
    private Host host;

    /**
     * Runs before every test, so every test opens its screens from a logged-in doctor 101.
     */
    @Before
    public void logIn() throws Exception {
        host = Host.loggedIn();
    }

    @Test
    public void detailShowsTheAppointment() throws Exception {
        // the seed's appointment, five days from the day the stand-in loaded its data (maybe before midnight)
        String start = StandinServer.find("appointRecords", "appointRecordId", 1).get("workDate").getAsString() + " 09:00:00";
        // KEY_DATA_INTEGER carries appointRecordId 1, the record whose workDate built the expected
        // start time above.
        ARouter.getInstance().build("/appoint/appointorder").withInt("KEY_DATA_INTEGER", 1).navigation(host.current());
        // Waits until the start time shows, so the activity and text checks below see the loaded
        // detail and not an empty one.
        host.screenWith(start);

        assertEquals(AppointOrderDetail.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Zhao Min"));
        assertTrue(host.screen(), host.screen().contains(start));
    }

    @Test
    public void receivedListShowsItsSectionTitles() throws Exception {
        ARouter.getInstance().build("/appoint/appointment").navigation(host.current());
        // Zhao Min's row showing means the received list has loaded, so its section title 未就诊 can
        // be checked.
        host.screenWith("Zhao Min");

        assertTrue(host.screen(), host.screen().contains("未就诊"));
    }

    @Test
    public void sentListShowsItsSectionTitles() throws Exception {
        ARouter.getInstance().build("/appoint/appointment").navigation(host.current());
        host.screenWith("Zhao Min");
        // Switches to the sent tab; Liu Qiang's row marks that this list has loaded before 未完成 is
        // checked.
        host.step("click 我发起的");
        host.screenWith("Liu Qiang");

        assertTrue(host.screen(), host.screen().contains("未完成"));
    }

    @Test
    public void doctorCancelsTheAppointmentOnce() throws Exception {
        cancel();
        // the server's answer closes the reasons
        host.until(() -> !(host.current() instanceof CancelReasonActivity)
                && StandinServer.find("appointRecords", "appointRecordId", 1).get("appointStatus").getAsInt() == 2);
        assertEquals(2, StandinServer.find("appointRecords", "appointRecordId", 1).get("appointStatus").getAsInt());
        assertEquals("患者预约的时间不对", StandinServer.find("appointRecords", "appointRecordId", 1).get("cancelResean").getAsString());
        assertNotEquals(host.screen(), CancelReasonActivity.class, host.current().getClass());

        // Same record, now in status 2: the server refuses, and the reasons screen stays open with
        // the refusal text.
        cancel();
        host.screenWith("该预约已取消或不存在");
        assertEquals(CancelReasonActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("该预约已取消或不存在"));
    }

    /**
     * Opens the reasons screen for appointment 1, picks the row at position 1 (the reason
     * 患者预约的时间不对 that the checks expect) and confirms.
     */
    private void cancel() throws Exception {
        ARouter.getInstance().build("/appoint/cancelreason").withInt("KEY_DATA_INTEGER", 1).navigation(host.current());
        // Lets the screen settle so the list has laid out its rows; getChildAt(1) would be null
        // before that.
        host.settle(2000);
        ListView reasons = (ListView) host.find("lv");
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        host.step("click btn_confirm");
    }
}
