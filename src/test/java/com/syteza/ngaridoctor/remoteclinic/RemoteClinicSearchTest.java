/*
 * Drives the whole app through Host from its login screen, replaying the semicolon-separated steps
 * in order until the searched doctor's page opens.
 */
package com.syteza.ngaridoctor.remoteclinic;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * Booking a remote clinic: the doctor search finds a doctor with cloud sources and opens his sources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class RemoteClinicSearchTest {

    @Test
    public void searchFindsADoctorWithSources() throws Exception {
        Host host = new Host();
        host.start();
        // The type step fills the search field, enter submits it, and the result row is clicked by
        // the name and title it shows.
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 云门诊;click ＋;"
                + "click 预约远程门诊;click 搜索医生姓名;type edtsearchcontent Chen;enter edtsearchcontent;click Chen Yu  主治医师").split(";")) {
            host.step(step);
        }
        // The source screen must list the 50.00 fee.
        assertTrue(host.screen(), host.screenWith("选择号源").contains("50.00元"));
    }
}
