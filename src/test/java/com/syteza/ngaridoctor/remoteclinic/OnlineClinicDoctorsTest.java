package com.syteza.ngaridoctor.remoteclinic;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 云门诊's 在线门诊 lists the other doctors who are online, and one opens his page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class OnlineClinicDoctorsTest {

    @Test
    public void onlineClinicListsTheOnlineDoctors() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 云门诊;click ＋;click 在线门诊".split(";")) {
            host.step(step);
        }
        String list = host.screenWith("Zhou Jie  副主任医师");
        assertTrue(list, list.contains("在线医生\n  Chen Yu  主治医师\n  Neurology  Riverside General Hospital\n  擅长:头痛、眩晕、脑卒中康复\n  Zhou Jie  副主任医师"));
        assertFalse(list, list.contains("Wang Lin"));

        host.step("click Chen Yu  主治医师");
        host.until(() -> host.current() instanceof OnlineDoctorInfoActivity);
        assertEquals(host.screen(), OnlineDoctorInfoActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Chen Yu  主治医师"));
    }
}
