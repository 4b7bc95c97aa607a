package com.syteza.ngaridoctor.appointment;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;

/**
 * From the home tile: doctor 101 opens Zhao Min's appointment from the records sent to him and
 * cancels it from its detail with a reason picked from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AppointmentCancelFromDetailTest {

    @Test
    public void theDetailCancelsTheAppointmentWithTheReason() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录".split(";")) {
            host.step(step);
        }
        host.step("click 预约");
        host.step("click Zhao...");
        host.step("click 取消预约");
        host.step("click 患者预约的时间不对");
        host.step("click 提交");
        host.until(() -> StandinServer.find("appointRecords", "appointRecordId", 1).get("appointStatus").getAsInt() == 2);

        JsonObject record = StandinServer.find("appointRecords", "appointRecordId", 1);
        assertEquals(host.screen(), 2, record.get("appointStatus").getAsInt());
        assertEquals("患者预约的时间不对", record.get("cancelResean").getAsString());
    }
}
