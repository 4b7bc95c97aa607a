package com.syteza.ngaridoctor.patient;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The two boxes of 患者详情: a tap on the patient's name shows her name, sex, age and 医保 type; 电话
 * tells the doctor how the call is placed before he calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class PatientInfoBoxesTest {

    @Test
    public void theNameBoxAndTheCallBoxShowTheirWords() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
                + "click 患者;click 我的患者;click 全部患者;click Zhao...;click Zhao...").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("知道了").matches("(?s).*\n  Zhao Min 女 \\d+岁\n  自费\n  知道了"));

        host.step("click 知道了");
        host.step("click 电话");
        assertTrue(host.screen(), host.screenWith("呼叫").endsWith("\n  点击呼叫后，平台将为您接通患者的电话，请留意来电\n  取消\n  呼叫"));
    }
}
