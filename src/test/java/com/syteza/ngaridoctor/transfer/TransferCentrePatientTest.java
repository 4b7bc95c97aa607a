package com.syteza.ngaridoctor.transfer;

import android.content.Intent;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.host.Host;

import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Accepting a transfer sent through the transfer centre, its patient row opens 确认患者信息 with his
 * numbers; on the first confirmation form a patient without an ID number is saved with the one typed.
 */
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

    /**
     * The first confirmation form, opened for a patient of the doctor's own account who has no ID
     * number yet: the doctor types it in and saves, and the server keeps it.
     */
    @Test
    public void ownPatientWithoutAnIdIsSavedWithTheTypedOne() throws Exception {
        Host host = Host.loggedIn();
        Patient patient = new Patient();
        patient.setMpiId("p003");
        patient.setPatientName("孙慧");
        patient.setPatientSex("2");
        patient.setBirthday("1992-07-25");
        patient.setMobile("13900000003");
        patient.setPatientType("1");
        patient.patientTypeText = "自费";
        patient.setStatus(1);
        patient.setLoginId(AppSession.doctor.loginId);
        host.current().startActivity(new Intent(host.current(), PatientConfirmActivity.class).putExtra("patient", patient));
        host.screenWith("请核对患者信息");
        assertTrue(host.screen(), host.find("et_card").isEnabled());
        host.step("type et_card 110105199207250028");
        host.step("click 确定");

        host.until(() -> StandinServer.find("patients", "mpiId", "p003").has("certificate"));
        assertEquals(host.screen(), "110105199207250028", StandinServer.find("patients", "mpiId", "p003").get("certificate").getAsString());
    }
}
