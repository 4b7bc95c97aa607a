package com.syteza.ngaridoctor.appointment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the home tile: doctor 101 opens Zhao Min's appointment from the records sent to him and
 * cancels it from its detail with a reason picked from the list; an appointment he books opens
 * from the records he sent, and cancels the same way. A booked time is no longer offered for
 * another patient. The back key over a typed reason asks before it leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class AppointmentCancelFromDetailTest {

    @Test
    public void theDetailCancelsTheAppointmentWithTheReason() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说".split(";")) {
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

    @Test
    public void backOverATypedReasonAsksFirst() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 预约;"
                + "click Zhao...;click 取消预约;click 其他原因;type ed_other_reson 患者发热需改期;back;back").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("当前内容没保存，确定退出吗？").contains("患者发热需改期"));
        host.step("click 取消");
        assertTrue(host.screen(), host.current() instanceof CancelReasonActivity && host.screen().contains("患者发热需改期"));
    }

    @Test
    public void aBookedAppointmentOpensAndCancels() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 预约;click ngr_entrysource_addblack;"
                + "click 本院医生;click Neurology;click Chen Yu  主治医师;click 剩2/共2;click 09:00~09:30;click 请选择患者;click Zhao...;click 确定;"
                + "click 提交;click 我发起的").split(";")) {
            host.step(step);
        }
        // its row in the records he sent, by the time he booked it
        JsonArray records = StandinServer.data().getAsJsonArray("appointRecords");
        host.step("click " + records.get(records.size() - 1).getAsJsonObject().get("appointDate").getAsString());
        String day = StandinServer.find("cloudSources", "doctorID", 102).get("workDate").getAsString().substring(0, 10);
        assertTrue(host.screen(), host.screenWith("取消预约").contains("Zhao Min\n  医生\n  Chen Yu  Neurology\n  就诊时间\n  " + day + " 09:00:00"));

        for (String step : "click 取消预约;click 患者预约的时间不对;click 提交;back".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("已取消").contains("已取消\n  就诊时间 : " + day + " 09:00"));
    }

    @Test
    public void aBookedTimeIsNoLongerOffered() throws Exception {
        Host host = new Host();
        host.start();
        String chenYu = "click ngr_entrysource_addblack;click 本院医生;click Neurology;click Chen Yu  主治医师;";
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 预约;" + chenYu
                + "click 剩2/共2;click 09:00~09:30;click 请选择患者;click Liu ...;click 确定;click 提交;" + chenYu + "click 剩1/共2").split(";")) {
            host.step(step);
        }
        // the day's time dialog offers only the time left
        String dialog = host.screenWith("09:30~10:00");
        assertFalse(dialog, dialog.contains("09:00~09:30"));
    }
}
