/*
 * Robolectric tests that drive the doctor app through Host, one fresh Host per test, with steps
 * written as short strings such as "click 请选择患者" or "type edtsearchcontent Liu". Each test logs
 * in, either with Host.logIn or by stepping through the login screen. It then reaches a screen
 * that needs a patient, either by starting an activity with an Intent from host.current() or by
 * clicking through the app from its home screen. It steps through the picker and finally checks
 * which activity is in front and which patient it shows.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.widget.TextView;

import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;
import com.syteza.ngaridoctor.res.AppResources;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Doctor 104 picks the patient of a booking from his groups (我的患者): all his eleven patients,
 * the eleventh on the page that 点击加载更多 loads, confirmed into the booking; doctor 101 picks the
 * patient of a prescription from one of her labels; a patient confirmed once is confirmed again;
 * doctor 102 confirms his patient Wu Min into a transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class PatientPickerTest {

    @Test
    public void patientOfTheNextPageIsPickedIntoTheBooking() throws Exception {
        Host host = new Host();
        host.start();
        // Host.logIn(...) is evaluated once here, and until is handed its result's get as the
        // condition to wait on.
        host.until(Host.logIn("13800000004", "doctor104")::get);
        host.settle(2000);
        // The booking screen reads this event from the KEY_DATA_SERIALIZABLE extra; only the
        // doctor's name and the source's start time are filled in.
        AppointSourceEvent event = new AppointSourceEvent();
        event.admissionDoctor = new Doctor();
        event.admissionDoctor.name = "Chen Yu";
        event.admissionNumSource = new AppointSource();
        // LocalDate prints as yyyy-MM-dd, so the start time becomes the date five days ahead
        // followed by " 09:00:00".
        event.admissionNumSource.setStartTime(LocalDate.now().plusDays(5) + " 09:00:00");
        host.current().startActivity(new Intent(host.current(), AppointSigningActvity.class).putExtra("KEY_DATA_SERIALIZABLE", event));

        // The steps run in order, each on the screen the previous one opened; Jiang Ning is
        // clicked after 点击加载更多, so that click depends on the next page having loaded.
        for (String step : new String[]{"click 请选择患者", "click 我的患者", "click 全部患者", "click 点击加载更多", "click Jiang Ning", "click 确定"}) {
            host.step(step);
        }
        // Waiting on both the activity and its tv_patient text keeps the assertions from running
        // while the picker is still closing.
        host.until(() -> host.current() instanceof AppointSigningActvity
                && "Jiang Ning".equals(((TextView) host.current().findViewById(R.id.tv_patient)).getText().toString()));

        // host.screen() is the failure message, so a failing run reports what was on screen.
        assertEquals(host.screen(), AppointSigningActvity.class, host.current().getClass());
        assertEquals("Jiang Ning", ((TextView) host.current().findViewById(R.id.tv_patient)).getText().toString());
    }

    @Test
    public void wuMinIsConfirmedIntoATransfer() throws Exception {
        Host host = new Host();
        host.start();
        host.until(Host.logIn("13800000002", "doctor102")::get);
        // transferType 2 is passed to the transfer form as an int extra, and the steps below open
        // its patient picker.
        host.current().startActivity(new Intent(host.current(), TransferApplicationActivity.class).putExtra("transferType", 2));
        // "Wu M..." is the name as it is clipped on the picker's row, and the step matches it as
        // shown.
        for (String step : new String[]{"click 请选择患者", "click Wu M...", "click 确定"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof TransferApplicationActivity && host.screen().contains("Wu Min"));

        assertTrue(host.screen(), host.current() instanceof TransferApplicationActivity && host.screen().contains("Wu Min"));
    }

    @Test
    public void aWomanPickedAfterAManShowsTheWomansIcon() throws Exception {
        Host host = new Host();
        host.start();
        host.until(Host.logIn("13800000001", "doctor101")::get);
        host.current().startActivity(new Intent(host.current(), TransferApplicationActivity.class).putExtra("transferType", 2));
        // Liu Qiang is picked first through search; clicking his name on the form then reopens the
        // picker, and Zhao Min replaces him.
        for (String step : new String[]{"click 请选择患者", "click 搜索患者", "type edtsearchcontent Liu", "enter edtsearchcontent", "click Liu Qiang", "click 确定",
                "click Liu Qiang", "click 搜索患者", "type edtsearchcontent Zhao", "enter edtsearchcontent", "click Zhao Min", "click 确定"}) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof TransferApplicationActivity && host.screen().contains("Zhao Min"));

        // The shadow of imgsex's background reports the resource id its drawable was built from,
        // which must be the girl icon after the second pick.
        assertEquals(AppResources.DrawableRes2.ngr_appoint_gendergirl, shadowOf(host.find("imgsex").getBackground()).getCreatedFromResId());
    }

    @Test
    public void patientConfirmedOnceIsConfirmedAgain() throws Exception {
        Host host = new Host();
        host.start();
        // The leading ';' lets this fragment be appended to the step string and split with it; it
        // is used twice, for the first pick and again after clicking Liu Qiang on the booking.
        String pick = ";click 我的患者;click 全部患者;click Liu Qiang";
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 预约;click ngr_entrysource_addblack;"
                + "click 本院医生;click Neurology;click Chen Yu  主治医师;click 剩2/共2;click 09:00~09:30;click 请选择患者" + pick + ";click 确定;click Liu Qiang" + pick).split(";")) {
            host.step(step);
        }
        // screenWith is given the dialog's title 确认患者信息, and the text it returns must contain the
        // 身份证 field of the second confirmation.
        assertTrue(host.screen(), host.screenWith("确认患者信息").contains("身份证"));
        host.step("click 确定");
        host.until(() -> host.current() instanceof AppointSigningActvity);

        assertEquals(host.screen(), AppointSigningActvity.class, host.current().getClass());
        assertEquals("Liu Qiang", ((TextView) host.current().findViewById(R.id.tv_patient)).getText().toString());
    }

    @Test
    public void patientOfALabelIsPickedIntoThePrescription() throws Exception {
        Host host = new Host();
        host.start();
        // This test logs in by typing the credentials on the login screen, then reaches the
        // prescription form through 电子处方 instead of an Intent.
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说",
                "click 电子处方", "click ngr_entrysource_addblack", "click 请选择患者", "click Hypertension", "click Liu ..."}) {
            host.step(step);
        }
        // The screen text puts a label and its value on separate lines, hence the newline and
        // two-space indent in the expected text.
        host.until(() -> host.current() instanceof AddRecipeActivity && host.screen().contains("患者\n  Liu Qiang"));

        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("患者\n  Liu Qiang"));
    }
}
