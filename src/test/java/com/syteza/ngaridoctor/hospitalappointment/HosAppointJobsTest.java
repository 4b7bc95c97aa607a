/*
 * Two in-patient appointment cases for doctor 101. The first logs in through the app's screens,
 * checks the list's seeded rows, applies for a new appointment and returns to the list. The second
 * logs in directly, opens the list by its route and opens a seeded row's detail.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In-patient appointments: doctor 101 finds the in-hospital transfer he applied for Liu Qiang, and
 * not the clinic transfer of Sun Hui, applies for another with a doctor of a hospital he chooses
 * (back from its detail returns to the list, which shows it), and opens a detail from the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HosAppointJobsTest {

    @Test
    public void inPatientAppointmentIsAppliedForWithADoctorOfAChosenHospital() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消",
                "click 以后再说", "click 更多", "click 医院预约号序"}) {
            host.step(step);
        }
        // Rows read patient, applying doctor → receiving doctor, then status, and screenWith waits
        // for the list to show.
        assertTrue(host.screen(), host.screenWith("Liu Qiang  Wang Lin → Chen Yu  待处理").contains("Liu Qiang  Wang Lin → Chen Yu  待处理"));
        assertFalse(host.screen(), host.screen().contains("Sun Hui"));
        // The doctor is picked twice: first Chen Yu under 本院医生, then Zhou Jie after Riverside
        // Hospital is chosen, and the new row names Zhou Jie. The patient picker shows the name
        // cut short as Liu ....
        for (String step : new String[]{"click btn_apply", "click 本院医生", "click Neurology", "click Chen Yu  主治医师",
                "click Chen Yu", "click Riverside Hospital", "click Zhou Jie  副主任医师", "click 请选择患者", "click Liu ...", "click 确定",
                "type edtpatientcondition 左侧肢体无力三天", "click 提交转诊申请"}) {
            host.step(step);
        }
        // the new transfer's detail opens with the server's answer
        host.until(() -> host.current() instanceof TransferDetailActivity);
        assertEquals(host.screen(), TransferDetailActivity.class, host.current().getClass());

        // No until here: the 2-second settle that follows each step is the only wait before the
        // list is checked.
        host.step("back");
        assertEquals(host.screen(), HosAppointActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screenWith("Liu Qiang  Wang Lin → Zhou Jie  待处理").contains("Liu Qiang  Wang Lin → Zhou Jie  待处理"));
    }

    @Test
    public void inPatientAppointmentOpensFromTheList() throws Exception {
        // Logged in without the login screens, and the list opened straight by its route.
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/hosappoint/hosappoint").navigation(host.current());
        host.screenWith("Liu Qiang  Wang Lin → Chen Yu");
        ListView list = (ListView) host.find("lv_list");
        // The row is found by its item's text and clicked through the list's item listener, with
        // no row view. With no match nothing is clicked, and the checks below fail once screenWith
        // gives up.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith("Liu Qiang  Wang Lin → Chen Yu")) {
                list.performItemClick(null, i, i);
                break;
            }
        }

        // Waits for the detail to show the seed's diagnosis.
        assertTrue(host.screen(), host.screenWith("Cerebral infarction").contains("Cerebral infarction"));
        assertEquals(HosAppointDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Needs a ward bed"));
    }
}
