/*
 * One Robolectric test logs in through the UI, opens the doctor search of 转诊给医生 and searches first
 * with no field filled, then with a name typed into et_name.
 */
package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * 转诊给医生 → 搜索医生, doctor 101: 搜索 with nothing filled in asks for a name, expertise or
 * department; a typed name lists that doctor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferDoctorSearchTest {

    @Test
    public void aTypedNameListsThatDoctor() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 转诊;click right;click 转诊给医生;click 搜索医生;click 搜索").split(";")) {
            host.step(step);
        }
        // The form's 姓名 label and the prompt shown together mean the empty search did not leave
        // the form.
        assertTrue(host.screen(), host.screen().contains("姓名\n") && host.screen().contains("姓名、擅长疾病、专科请至少输入一项"));

        host.step("type et_name Zhou");
        host.step("click 搜索");
        assertTrue(host.screen(), host.screenWith("Zhou Jie").contains("医生列表") && host.screen().contains("Zhou Jie  副主任医师"));
    }
}
