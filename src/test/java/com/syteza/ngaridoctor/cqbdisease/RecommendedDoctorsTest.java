/*
 * Logs doctor 101 in through the login and dialog steps, opens 智能辅诊, and checks the
 * recommended-doctor list as rendered text: the row order, each row's action buttons, and that a
 * doctor appears only once. One test follows 会诊 into the consultation request form. The other
 * books a slot and looks for the newest stored appointment record on the 我发起的 list. Each test
 * starts its own Host and repeats the login steps.
 */
package com.syteza.ngaridoctor.cqbdisease;

import com.google.gson.JsonArray;
import com.syteza.ngaridoctor.appointment.AppointmentActivity;
import com.syteza.ngaridoctor.consultation.ConsultationRequestActivity;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertTrue;

/**
 * 智能辅诊 lists the organ's recommended doctors once each, with 预约 and 转诊/会诊 as their settings allow; 会诊
 * opens the consultation request with that doctor invited; a booking from 预约 ends on the appointment records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class RecommendedDoctorsTest {

    @Test
    public void rowsOfferWhatTheDoctorsSettingsAllow() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 更多;click 智能辅诊".split(";")) {
            host.step(step);
        }
        String list = host.screenWith("Zhou Jie");
        // The expected text fixes the row order: Chen Yu's row ends in 转诊 and Zhou Jie's in 会诊.
        // indexOf equal to lastIndexOf makes a second Chen Yu row fail. The contains check has
        // already ruled out an absent name, where both would be -1.
        assertTrue(list, list.contains("Chen Yu  主治医师\n  Neurology  Riverside General Hospital\n  擅长:头痛、眩晕、脑卒中康复\n  预约\n  转诊\n"
                + "  Zhou Jie  副主任医师\n  Neurology  Riverside General Hospital\n  擅长:头痛、眩晕\n  预约\n  会诊")
                && list.indexOf("Chen Yu") == list.lastIndexOf("Chen Yu"));

        // In the expected text only Zhou Jie's row carries 会诊, which is why the request form
        // should list him under 邀请医生.
        host.step("click 会诊");
        host.step("click 普通会诊");
        host.until(() -> host.current() instanceof ConsultationRequestActivity);
        assertTrue(host.screen(), host.screen().contains("邀请医生\n  Zhou Jie\n"));
    }

    @Test
    public void bookingEndsOnTheAppointmentRecords() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 更多;click 智能辅诊;"
                + "click 预约;click 剩2/共2;click 09:00~09:30;click 请选择患者;click Zhao...;click 确定;click 提交").split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof AppointmentActivity);
        host.step("click 我发起的");
        // the new record's row, by the time he booked it
        JsonArray records = StandinServer.data().getAsJsonArray("appointRecords");
        // The last entry of appointRecords is taken as the booking just made, and its appointDate
        // becomes the text searched for on the list.
        String booked = records.get(records.size() - 1).getAsJsonObject().get("appointDate").getAsString();
        assertTrue(host.screen(), host.current() instanceof AppointmentActivity && host.screenWith(booked).contains(booked));
    }
}
