/*
 * A single Robolectric test logs in through the UI, books Chen Yu's 09:00~09:30 slot and searches
 * the signed patients twice in the same picker: first for a name that finds nobody, then for one
 * that is picked and confirmed.
 */
package com.syteza.ngaridoctor.transfer;

import android.widget.TextView;

import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The booking's patient picker: 我的患者 → 签约患者 → search finds doctor 101's signed patient Zhao
 * Min by name (not Liu Qiang, who is not signed), and she is confirmed into the booking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class SignedPatientSearchTest {

    @Test
    public void aSignedPatientFoundByNameIsPickedIntoTheBooking() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 预约;click ngr_entrysource_addblack;"
                + "click 本院医生;click Neurology;click Chen Yu  主治医师;click 剩2/共2;click 09:00~09:30;click 请选择患者;click 我的患者;click 签约患者;click 搜索患者;"
                + "type edtsearchcontent Liu;enter edtsearchcontent").split(";")) {
            host.step(step);
        }
        String none = host.screenWith("未搜索到相关患者");
        // The screen text shows the typed query on one line and the empty-result message on the
        // next.
        assertTrue(none, none.contains("Liu\n  未搜索到相关患者"));

        // The second search runs on the same picker screen the failed one left open, and its
        // result is picked and confirmed.
        for (String step : "type edtsearchcontent Zhao;enter edtsearchcontent;click Zhao Min;click 确定".split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AppointSigningActvity);
        assertEquals(host.screen(), AppointSigningActvity.class, host.current().getClass());
        assertEquals("Zhao Min", ((TextView) host.current().findViewById(R.id.tv_patient)).getText().toString());
    }
}
