package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.select.SelectDoctorForTransHosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Choosing the receiving doctor of a transfer to the transfer centre, doctor 101: 全部科室 lists the
 * hospital's departments, one narrows the doctors to it, and the mask under the list closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferDepartmentPopupTest {

    @Test
    public void allDepartmentsListsTheHospitalsAndNarrowsTheDoctors() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 转诊;click right;click 转诊到转诊中心;click 选择接收医生;click Riverside Hospital;click 全部科室").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("Pharmacy\n  全部科室").contains("全部科室\n  Cardiology\n  Neurology\n  Pharmacy\n  全部科室"));

        host.step("click Neurology");
        host.step("click Neurology#2");
        host.until(() -> !host.screen().contains("Liu Fang"));
        assertTrue(host.screen(), host.screen().contains("Neur...") && host.screen().contains("Chen Yu  主治医师") && host.screen().contains("Zhou Jie  副主任医师"));
        assertFalse(host.screen(), host.screen().contains("Liu Fang") || host.screen().contains("Heart Team"));

        host.step("click Neur...");
        host.step("click mask");
        host.until(() -> !host.screen().contains("Pharmacy"));
        assertEquals(SelectDoctorForTransHosActivity.class, host.current().getClass());
        assertFalse(host.screen(), host.screen().contains("Pharmacy"));
        // nor is the list under it dimmed any longer
        assertFalse(host.current().findViewById(R.id.mask).isShown());
    }
}
