/*
 * Two journeys that each start the app cold, log in through the login screen with the step prefix
 * in logIn, and then walk the transfer accept form. Steps are semicolon-joined strings, split and
 * handed to Host.step in order. Assertions match the screen text's layout, in which each label is
 * followed by a newline and its two-space-indented value.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 accepts Liu Qiang's transfer (from 未结束任务) for a colleague, Chen Yu, chosen as 接诊医生,
 * at Chen Yu's workplace, and the accepted transfer (转诊 → 待就诊) names him; on Sun Hui's transfer, 诊疗费 lists 101's three
 * prices and the one chosen shows on the accept form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferReceivingDoctorTest {

    @Test
    public void aColleagueChosenAsReceivingDoctorIsNamedOnTheAcceptedTransfer() throws Exception {
        Host host = logIn("click 消息");
        // The unfinished-task label carries a count in parentheses that the test can't know in
        // advance; the regex cuts, say, "未结束任务(3)" out of the whole screen text so the click names
        // that exact label, and (?s) lets .* cross line breaks.
        host.step("click " + host.screenWith("未结束任务(").replaceAll("(?s).*(未结束任务\\(\\d+\\)).*", "$1"));
        // Order matters: open the transfer, accept it, open the receiving-doctor chooser, then
        // pick the colleague by his name and title as the row shows them.
        for (String step : "click 转诊说明:Short of breath on the stairs;click 接收;click 接诊医生;click Chen Yu  主治医师".split(";")) {
            host.step(step);
        }
        // Waiting on the room text makes sure the form has taken the chosen colleague's workplace
        // before it is checked.
        String form = host.screenWith("Building 3, Room 205");
        assertTrue(form, form.contains("接诊医生\n  Chen Yu\n  就诊地点\n  Riverside General Hospital Building 3, Room 205"));

        // tomorrow at 09:30 on the time picker's wheels
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        host.step("click 就诊时间");
        // Depends on the picker dialog's layout: the first child of its content view, whose second
        // child holds the wheels in the order year, month, day, hour, minute.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        // For a tomorrow of D the wheels get D's year, month number and day, then 9 and 30.
        int[] values = {tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth(), 9, 30};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        host.step("click 确定");
        // Kept before the confirm, since host.current() may change afterwards; the wait ends once
        // this accept activity is finishing.
        Activity closing = host.current();
        host.step("click 确认接收");
        host.until(closing::isFinishing);
        // Back out, then reach the accepted transfer from home through the transfer list's pending
        // tab.
        for (String step : "back;click 首页;click 转诊;click 待就诊;click Short of breath on the stairs".split(";")) {
            host.step(step);
        }

        String detail = host.screenWith("接诊医生\n  Chen Yu");
        assertTrue(detail, detail.contains("状态\n  已接收"));
        // LocalDate.toString gives yyyy-MM-dd, the form the detail shows before the time.
        assertTrue(detail, detail.contains("就诊安排\n  " + tomorrow + " 09:30:00 Riverside General Hospital Building 3, Room 205\n  接诊医生\n  Chen Yu"));
    }

    @Test
    public void theClinicFeeChosenShowsOnTheAcceptForm() throws Exception {
        // The extra steps open a transfer, accept it and open the clinic-fee chooser.
        Host host = logIn("click 转诊;click Chest pain for two days;click 接收;click 诊疗费");
        String prices = host.screenWith("100元");
        assertTrue(prices, prices.contains("诊疗费\n  普通门诊\n  20元\n  专家门诊\n  50元\n  特需门诊\n  100元"));

        // Choosing the middle price should show it on the form with two decimals, 50 as ¥50.00.
        host.step("click 专家门诊");
        String form = host.screenWith("¥50.00");
        assertTrue(form, form.contains("诊疗费\n  专家门诊\n  ¥50.00"));
    }

    private static Host logIn(String steps) throws Exception {
        Host host = new Host();
        host.start();
        // The fixed prefix agrees to the terms, types doctor 101's credentials, slides, logs in
        // and dismisses two prompts; the caller's steps follow after one more semicolon.
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;" + steps).split(";")) {
            host.step(step);
        }
        return host;
    }
}
