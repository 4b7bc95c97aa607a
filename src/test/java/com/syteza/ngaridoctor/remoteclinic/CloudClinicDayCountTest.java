package com.syteza.ngaridoctor.remoteclinic;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A cloud clinic day's count follows its slots: one of its two slots booked leaves 余号 1; booking the other
 * and cancelling it gives it back (余号 1 again). 预约 counts and offers the same: 剩1/共2, the cancelled slot's time alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class CloudClinicDayCountTest {

    @Test
    public void theDayCountsWhatItsSlotsHaveLeft() throws Exception {
        Host host = new Host();
        host.start();
        String toDay = ";click ＋;click 预约远程门诊;click Chen Yu  主治医师";
        String book = ";click 50.00元;click %s;click 选择患者;click %s;click 确定;click 提交预约";
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 云门诊"
                + toDay + String.format(book, RemoteClinicSecondBookingTest.row(0), "Zhao...") + ";back" + toDay).split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("50.00元").contains("50.00元\n  余号 \n  1"));

        for (String step : (String.format(book, RemoteClinicSecondBookingTest.row(1), "Liu ...").substring(1)
                + ";click 取消预约;click 确定取消;click 患者预约的时间不对;click 提交").split(";")) {
            host.step(step);
        }
        host.screenWith("状态：已取消");
        for (String step : ("back" + toDay).split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("50.00元").contains("50.00元\n  余号 \n  1"));

        for (String step : "back;back;back;click 预约;click ngr_entrysource_addblack;click 本院医生;click Neurology;click Chen Yu  主治医师;click 剩1/共2".split(";")) {
            host.step(step);
        }
        String dialog = host.screenWith("09:30~10:00");
        assertFalse(dialog, dialog.contains("09:00~09:30"));
    }
}
