package com.syteza.ngaridoctor.remoteclinic;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * A booked remote clinic: its order page names the visiting doctor booked and the organ's remote
 * centre that receives it, with no doctor until the centre arranges one; a cancel gives the slot
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class RemoteClinicOrderTest {

    @Test
    public void bookedClinicShowsItsSidesAndACancelFreesTheSlot() throws Exception {
        Host host = new Host();
        host.start();
        String row = RemoteClinicSecondBookingTest.row(0);
        String toSlot = "click 云门诊;click ＋;click 预约远程门诊;click Chen Yu  主治医师;click 50.00元";
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;" + toSlot
                + ";click " + row + ";click 选择患者;click Zhao...;click 确定;click 提交预约").split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AppointOrderDetailActivity && host.screen().contains("状态：待接收"));
        assertTrue(host.screen(), host.screen().contains("出诊医生\n  Chen Yu\n  接诊方\n  Riverside General Hospital  Riverside Remote Centre\n"));

        for (String step : "click 取消预约;click 确定取消;click 患者预约的时间不对;click 提交".split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("状态：已取消").contains("状态：已取消"));
        for (String step : ("back;back;" + toSlot).split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith(row).contains(row + "\n  余号 \n  1"));
    }
}
