package com.syteza.ngaridoctor.remoteclinic;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The remote clinic centre (doctor 102) arranges a receiving doctor for a clinic its organ's centre
 * receives: the order page and the centre's row name him and keep the visiting doctor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class RemoteClinicCentreTest {

    @Test
    public void theCentresArrangementNamesTheReceivingDoctor() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000002;type pwd doctor102;slide;click 登录;click 取消;click 以后再说;click 关闭;"
                + "click 云门诊;click 02;click 安排接诊医生;click Zhou Jie;click 确定").split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AppointOrderDetailActivity && host.screen().contains("状态：已安排"));
        assertTrue(host.screen(), host.screen().contains("出诊医生\n  Chen Yu\n  接诊方\n  Riverside General Hospital  Riverside Remote Centre(Zhou Jie)\n"));
        host.step("back");
        assertTrue(host.screen(), host.screenWith("Zhou Jie").contains("Liu Qiang") && host.screen().contains("出诊医生\n  Chen Yu\n  接诊医生\n  Zhou Jie"));
    }
}
