/*
 * Drives the add-patient form reached from the patient pickers, working as doctor 101 logged in by
 * scripted steps, and then checks the patients that the server keeps. booking() reaches a booking
 * slot whose patient is not chosen yet. fill() opens the picker from the patient text now shown,
 * picks a new patient and types the card, the name and the phone. savedInto() saves, waits for the
 * booking screen to show the name, and waits for the server's record to gain a doctorId.
 */
package com.syteza.ngaridoctor.transfer;

import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.patient.PatientSignMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The second add-patient form (the pickers' 新患者): doctor 101 adds patients into a booking (a bad
 * name first shows the form's message); a patient added on on-site signing is signed; new patients
 * take ids of their own, so doctor 104 keeps his eleven.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class NewPatientTest {
    /**
     * The prefix ends with ";" so that further steps can be appended to it directly.
     */
    private static final String LOGIN = "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;";

    /** Doctor 101 on the booking of Chen Yu's 09:00, its patient not chosen yet. */
    private static Host booking() throws Exception {
        Host host = new Host();
        host.start();
        // After login, the steps pick the department, the doctor, a day and the 09:00 slot by
        // their visible text.
        for (String step : (LOGIN + "click 预约;click ngr_entrysource_addblack;click 本院医生;click Neurology;click Chen Yu  主治医师;click 剩2/共2;click 09:00~09:30").split(";")) {
            host.step(step);
        }
        return host;
    }

    /** From the booking's patient (its text shown) 新患者, and the form filled; 保存 not yet tapped. */
    private static void fill(Host host, String shown, String card, String name, String mobile) throws Exception {
        // The first step taps whatever the booking shows for its patient: the placeholder at
        // first, then the last saved name, which is why callers pass that name in.
        for (String step : new String[]{"click " + shown, "click 新患者", "type et_card " + card, "type et_name " + name, "type et_phone " + mobile}) {
            host.step(step);
        }
    }

    private static void savedInto(Host host, String name) throws Exception {
        host.step("click 保存");
        host.until(() -> host.current() instanceof AppointSigningActvity
                && name.equals(((TextView) host.current().findViewById(R.id.tv_patient)).getText().toString()));
        assertEquals(host.screen(), name, ((TextView) host.current().findViewById(R.id.tv_patient)).getText().toString());
        // Waiting for doctorId on the server record ensures that the lookups that follow see the
        // patient as saved.
        host.until(() -> StandinServer.find("patients", "patientName", name).has("doctorId"));
    }

    @Test
    public void newPatientsAreSavedIntoTheBooking() throws Exception {
        Host host = booking();
        fill(host, "请选择患者", "330102198506150024", "林小雨", "13912345678");
        savedInto(host, "林小雨");
        // The name contains a digit, so saving it must bring up the form's name message before
        // anything is stored.
        fill(host, "林小雨", "330102197809210018", "周5海", "13912345679");
        host.step("click 保存");
        assertTrue(host.screen(), host.screenWith("请输入正确的姓名").contains("姓名只能包含汉字、字母和“·”"));
        host.step("click 确定");
        // After the message is dismissed, the same form is still open, so only the name is retyped
        // before saving.
        host.step("type et_name 周大海");
        savedInto(host, "周大海");

        JsonObject woman = StandinServer.find("patients", "certificate", "330102198506150024");
        JsonObject man = StandinServer.find("patients", "certificate", "330102197809210018");
        assertEquals("2", woman.get("patientSex").getAsString());
        assertEquals("1", man.get("patientSex").getAsString());
        // The new patient belongs to the doctor who added it.
        assertEquals(101, man.get("doctorId").getAsInt());
    }

    @Test
    public void patientAddedOnSiteIsSigned() throws Exception {
        Host host = new Host();
        host.start();
        // On the on-site signing path, saving the form returns to signing, where a patient type is
        // chosen before 签约.
        for (String step : (LOGIN + "click 更多;click 签约消息;click 现场签约;click 签约患者;type et_card 110101199001010031;type et_name 吴小兰;"
                + "type et_phone 13912340001;click 保存;click 患者类型;click 医保;click 确定;click 签约").split(";")) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("确认签约").contains("吴小兰\n  证件号码\n  110101199001010031"));
        host.step("click 确定");
        host.until(() -> host.current() instanceof PatientSignMessageActivity && host.screen().contains("吴小兰"));

        JsonObject signed = StandinServer.find("patients", "certificate", "110101199001010031");
        assertTrue(signed.get("signFlag").getAsBoolean());
        assertEquals(101, signed.get("doctorId").getAsInt());
        // The sign record is found through the patient's mpiId, and its label array is compared as
        // JSON text.
        assertEquals("[\"2\"]", StandinServer.find("signRecords", "requestMpiId", signed.get("mpiId").getAsString()).get("patientLabel").toString());
    }

    @Test
    public void newPatientsTakeNoSeededPatientsId() throws Exception {
        Host host = booking();
        // shown begins as the placeholder and then becomes each saved name, so every fill starts
        // from the booking's current patient.
        String shown = "请选择患者";
        // the seed holds 18 patients, doctor 104's from p021: a third new patient numbered by the list's size took He Ping's
        for (int i = 1; i <= 3; i++) {
            // Patient i takes the i-th certificate, the i-th character of the names and a phone
            // ending in i: i = 1 gives 郭甲 and 13912340001.
            fill(host, shown, new String[]{"11010119900101004X", "110101199001010058", "110101199001010066"}[i - 1], "郭" + "甲乙丙".charAt(i - 1), "1391234000" + i);
            shown = "郭" + "甲乙丙".charAt(i - 1);
            savedInto(host, shown);
        }
        // Counts the patients on the server that belong to doctor 104; if the count stays at 11
        // and a seeded patient keeps doctor 104, the three new patients took no seeded ids.
        int his = 0;
        for (JsonElement e : StandinServer.data().getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            his += p.has("doctorId") && p.get("doctorId").getAsInt() == 104 ? 1 : 0;
        }
        assertEquals(11, his);
        assertEquals(104, StandinServer.find("patients", "patientName", "He Ping").get("doctorId").getAsInt());
        assertEquals(101, StandinServer.find("patients", "patientName", "郭丙").get("doctorId").getAsInt());
    }
}
