package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Accepting a transfer sent through the transfer centre, its patient row opens 确认患者信息 with his numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class TransferCentrePatientTest {

    @Test
    public void patientRowOpensThePatientsConfirmation() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 消息".split(";")) {
            host.step(step);
        }
        host.step("click " + host.screenWith("未结束任务(").replaceAll("(?s).*(未结束任务\\(\\d+\\)).*", "$1"));
        for (String step : "click 转诊说明:Short of breath on the stairs;click 接收;click 患者".split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof PatientConfirmNewActivity);
        assertEquals(host.screen(), PatientConfirmNewActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screenWith("139 0000 0002").contains("确认患者信息"));
        assertTrue(host.screen(), host.screen().contains("Liu Qiang\n  身份证\n  330102 19751102 0019"));
    }
}
