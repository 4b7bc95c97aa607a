/*
 * Robolectric tests of the receiving doctor's side of a transfer, logged in once per test by the
 * @Before method into the shared host field. Each test edits StandinServer's transfer records in
 * place to set up its case, opens a screen through ARouter and checks the screen text, the server
 * records or both. acceptAt930 drives the accept flow, including setting the visit time on the
 * time picker's wheels, and tomorrow gives the yyyy-MM-dd date it uses. Only the last test
 * restores transfer 2 afterwards, copying its fields back from a snapshot.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The target doctor 101 accepts Sun Hui's pending transfer, setting the visit for tomorrow at his
 * workplace; he is asked first, as that time is already given to another patient, and keeps it.
 * The accepted transfers whose patients come today are listed for him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferConfirmTest {
    private Host host;

    @Before
    public void logIn() throws Exception {
        host = Host.loggedIn();
    }

    @Test
    public void targetDoctorAcceptsWithAVisitTime() throws Exception {
        // one day for the whole test, should midnight pass while it runs
        String tomorrow = tomorrow();
        // Transfer 2 is given to doctor 101 at tomorrow 09:30, so accepting transfer 1 at the same
        // time meets a clash.
        JsonObject other = StandinServer.find("transfers", "transferId", 2);
        other.addProperty("confirmDoctor", 101);
        other.addProperty("confirmClinicTime", tomorrow + " 09:30:00");
        acceptAt930(tomorrow);
        assertTrue(host.screen(), host.screenWith("该医生此时间已有转诊患者就诊").contains("该医生此时间已有转诊患者就诊"));
        // Until the warning is confirmed, transfer 1 stays at status 0.
        assertEquals(0, StandinServer.find("transfers", "transferId", 1).get("transferStatus").getAsInt());

        // The accept screen is kept so the test can check afterwards that confirming closed it.
        Activity closing = host.current();
        host.step("click 确定");
        host.until(() -> closing.isFinishing() && StandinServer.find("transfers", "transferId", 1).get("transferStatus").getAsInt() == 1);
        JsonObject transfer = StandinServer.find("transfers", "transferId", 1);
        assertEquals(host.screen(), 1, transfer.get("transferStatus").getAsInt());
        assertEquals(tomorrow + " 09:30:00", transfer.get("confirmClinicTime").getAsString());
        // The saved address is the accepting doctor's workplace as the server holds it.
        assertEquals("Riverside General Hospital Building 2, Room 301", transfer.get("confirmClinicAddr").getAsString());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void patientsComingTodayAreListed() throws Exception {
        JsonObject transfer = StandinServer.find("transfers", "transferId", 2);
        transfer.addProperty("transferStatus", 1);
        transfer.addProperty("confirmDoctor", 101);
        // Today at 23:59 keeps the visit later than now for nearly the whole day, so the transfer
        // counts as coming today.
        transfer.addProperty("confirmClinicTime", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + " 23:59:00");
        ARouter.getInstance().build("/transfer/clinicpatientfortransfer").withInt("type", 2).navigation(host.current());
        host.until(() -> host.current() instanceof ClinicPatientForTransferActivity);
        // what the list's pull to refresh does (the pull's animation doesn't run under Robolectric)
        ((ClinicPatientForTransferActivity) host.current()).loadData();
        host.screenWith("您有1位转诊患者今日来院就诊");

        assertEquals(ClinicPatientForTransferActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("您有1位转诊患者今日来院就诊"));
        assertTrue(host.screen(), host.screenWith("Liu Qiang").contains("Liu Qiang"));
    }

    @Test
    public void patientsComingTodayShowWhenTheListOpens() throws Exception {
        JsonObject transfer = StandinServer.find("transfers", "transferId", 2);
        // deepCopy snapshots the record so the finally block can put back every field changed
        // below.
        JsonObject before = transfer.deepCopy();
        try {
            transfer.addProperty("transferStatus", 1);
            transfer.addProperty("confirmDoctor", 101);
            transfer.addProperty("confirmClinicTime", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + " 23:59:00");
            ARouter.getInstance().build("/transfer/clinicpatientfortransfer").withInt("type", 2).navigation(host.current());
            host.until(() -> host.current() instanceof ClinicPatientForTransferActivity);

            assertTrue(host.screen(), host.screenWith("您有1位转诊患者今日来院就诊").contains("您有1位转诊患者今日来院就诊"));
            assertTrue(host.screen(), host.screenWith("Liu Qiang").contains("Liu Qiang"));
        } finally {
            // The keys are copied first, because removing from the object while iterating its own
            // key set would fail.
            for (String key : new ArrayList<>(transfer.keySet())) {
                transfer.remove(key);
            }
            // Re-adding the snapshot's fields leaves the record with the same fields it had before
            // the test.
            for (Map.Entry<String, JsonElement> e : before.entrySet()) {
                transfer.add(e.getKey(), e.getValue());
            }
        }
    }

    /** Opens Sun Hui's transfer, accepts it, sets tomorrow (yyyy-MM-dd) 09:30 on the time picker and saves. */
    private void acceptAt930(String tomorrow) throws Exception {
        ARouter.getInstance().build("/transfer/transferdetail").withInt("transferid", 1).navigation(host.current());
        // the accept button shows once the transfer has loaded
        host.step("click btn_accept");
        host.step("click lltime");
        // tomorrow is yyyy-MM-dd, so the split gives year, month and day strings; parseInt then
        // turns a month like "07" into 7.
        String[] day = tomorrow.split("-");
        // The picker is the first view in the latest dialog's content, and its second child holds
        // the wheels.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        // The wheels are set in the order year, month, day, hour and minute, giving 09:30.
        int[] values = {Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]), 9, 30};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        // 确定 closes the picker first, and btn_save then saves the acceptance.
        host.step("click 确定");
        host.step("click btn_save");
    }

    private static String tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so the last day of a month gives the first
        // of the next.
        tomorrow.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
    }
}
