package com.syteza.ngaridoctor.remoteclinic;

import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * The remote clinic desk books a second clinic after the first: the booking form that closed gives the doctor's
 * pick back to the desk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class RemoteClinicSecondBookingTest {

    @Test
    public void theDeskBooksASecondTime() throws Exception {
        Host host = new Host();
        host.start();
        String booking = ";click ＋;click 预约远程门诊;click Chen Yu  主治医师;click 50.00元;click %s;click 选择患者;click %s;click 确定;click 提交预约";
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 云门诊"
                + String.format(booking, row(0), "Zhao...") + ";back" + String.format(booking, row(1), "Liu ...")).split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AppointOrderDetailActivity && host.screen().contains("Liu Qiang"));
        assertTrue(host.screen(), host.current() instanceof AppointOrderDetailActivity
                && host.screen().contains("Liu Qiang") && host.screen().contains(row(1)));
    }

    /** The row of doctor 102's cloud source: its day and times. */
    static String row(int index) {
        JsonObject source = StandinServer.find("cloudSources", "doctorID", 102).getAsJsonArray("sources").get(index).getAsJsonObject();
        return source.get("startTime").getAsString().substring(0, 16) + "-" + source.get("endTime").getAsString().substring(11, 16);
    }
}
