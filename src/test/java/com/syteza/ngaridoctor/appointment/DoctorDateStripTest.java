package com.syteza.ngaridoctor.appointment;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * Booking: a day of the department's date strip lists only its doctors with a source that day (Chen Yu, not
 * Zhou Jie); 全部 lists both again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class DoctorDateStripTest {

    @Test
    public void aDayListsItsDoctorsAndAllListsEveryone() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 预约;click ngr_entrysource_addblack;click 本院医生;click Neurology".split(";")) {
            host.step(step);
        }
        host.screenWith("Zhou Jie");
        // Chen Yu's source day, MM-dd
        String day = StandinServer.find("cloudSources", "doctorID", 102).get("workDate").getAsString().substring(5, 10);
        host.step("click " + day);
        host.until(() -> !host.screen().contains("Zhou Jie"));
        assertTrue(host.screen(), host.screen().contains("Chen Yu") && !host.screen().contains("Zhou Jie"));

        host.step("click 全部");
        assertTrue(host.screen(), host.screenWith("Zhou Jie").contains("Chen Yu"));
    }
}
