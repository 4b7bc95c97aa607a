package com.syteza.ngaridoctor.patient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.syteza.ngaridoctor.host.Host;

import eh.entity.mpi.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Calendar;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 starts a follow-up plan for a patient from one of the doctor's templates: the
 * template's two plans are saved for the patient, and its first follow-up, sent at once, is on
 * today's management; a plan made for two chosen patients is saved for both; a plan of his own
 * (its time and reminder chosen on 新建计划) is listed on 患者详情 under 随访计划.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpPlanTest {

    @Test
    public void templatePlansAreSavedForThePatient() throws Exception {
        // The patient is passed to the template route as a serializable extra, so only its mpiId
        // and name are set.
        Patient patient = new Patient();
        patient.setMpiId("p002");
        patient.setPatientName("Liu Qiang");
        // the class's other tests make plans for Liu Qiang too
        int before = plansOf("p002");
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/followtemplate").withSerializable("patient", patient));
        host.step("click Post-discharge hypertension");
        host.until(() -> host.current() instanceof SelectModelListActivity);
        assertEquals(SelectModelListActivity.class, host.current().getClass());
        host.step("click tv_bottom");
        host.until(() -> host.current() instanceof AddFollowUpNewActivity);
        assertEquals(AddFollowUpNewActivity.class, host.current().getClass());
        host.step("click righttext");

        // Saving is asynchronous, so the test waits for at least two new plans. The next line then
        // requires exactly two, the template's pair.
        host.until(() -> plansOf("p002") - before >= 2);
        assertEquals(host.screen(), 2, plansOf("p002") - before);
    }

    @Test
    public void templateForCheckedPatientsIsSavedForThem() throws Exception {
        int before = plansOf("p001");
        Host host = new Host();
        host.start();
        // Ticking tv_followup and then Zhao enters batch mode, so the template is applied to the
        // checked patient.
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 患者;click 我的患者;click 全部患者;"
                + "click tv_followup;click Zhao...;click 批量随访;click 使用模板;click Post-discharge hypertension;click tv_bottom;click 保存").split(";")) {
            host.step(step);
        }
        host.until(() -> plansOf("p001") - before >= 2);
        assertEquals(host.screen(), 2, plansOf("p001") - before);
    }

    @Test
    public void ownPlanIsListedOnTheProfile() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 患者;click 我的患者;"
                + "click 全部患者;click Liu ...;click 新建计划;click tv_create;click 请选择;click 确定;type fuzhentixingkuang 按时服药，一周后复查血压;click 保存").split(";")) {
            host.step(step);
        }
        // its first follow-up a day on (the time picker's 1 天后), once 患者详情 has reloaded its plans after the save's toast
        host.screenWith("保存成功");
        // The toast comes first. The profile text is checked only once 患者详情 is current and its
        // reloaded plans show the entered note.
        host.until(() -> host.screen().startsWith("[PatientInfoNewActivity]") && host.screen().contains("按时服药，一周后复查血压"));
        assertTrue(host.screen(), host.screen().matches("(?s)\\[PatientInfoNewActivity].*随访计划 \\(\\d+\\).*按时服药，一周后复查血压\n  最近随访 "
                + LocalDate.now().plusDays(1) + ".*新建计划.*"));
    }

    /** The patient's follow-up plans the stand-in keeps. */
    private static int plansOf(String mpiId) {
        // Counts followPlans entries whose mpiId equals the given one. A missing array counts as
        // zero.
        int saved = 0;
        JsonArray plans = StandinServer.data().getAsJsonArray("followPlans");
        for (JsonElement plan : plans == null ? new JsonArray() : plans) {
            saved += mpiId.equals(plan.getAsJsonObject().get("mpiId").getAsString()) ? 1 : 0;
        }
        return saved;
    }

    @Test
    public void planForTwoChosenPatientsIsSavedForBoth() throws Exception {
        // The starting size marks where this test's plans begin, since new plans are appended
        // after it.
        int before = StandinServer.data().has("followPlans") ? StandinServer.data().getAsJsonArray("followPlans").size() : 0;
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 患者", "click 新建计划",
                "click 使用模板", "click 请选择患者", "click Zhao Min", "click Liu Qiang", "click 确定", "click 保存"}) {
            host.step(step);
        }
        host.screenWith("保存成功");
        assertTrue(host.screen(), host.screen().contains("保存成功"));
        JsonArray plans = StandinServer.data().getAsJsonArray("followPlans");
        for (String mpiId : new String[]{"p001", "p002"}) {
            int saved = 0;
            // Only the entries from index before onward are counted, so plans saved by other tests
            // do not count.
            for (int i = before; i < plans.size(); i++) {
                saved += mpiId.equals(plans.get(i).getAsJsonObject().get("mpiId").getAsString()) ? 1 : 0;
            }
            // Each chosen patient must get two new plans.
            assertEquals(mpiId, 2, saved);
        }
    }

    @Test
    public void planFromTheProfileIsOnTodaysManagement() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 患者", "click 我的患者", "click Hypertension", "click Liu ...", "click 新建计划",
                "click 使用模板", "click 使用模板", "click 保存"}) {
            host.step(step);
        }
        // the plan's answer before going back
        host.screenWith("保存成功");
        // Two backs leave the saved plan's pages, then the calendar's today cell opens today's
        // management.
        for (String step : new String[]{"back", "back", "click 我的随访", "click 随访日历",
                "click " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)}) {
            host.step(step);
        }
        // The list loads after the page opens, so the test waits for the patient's name.
        host.until(() -> host.current() instanceof TodayManagementPatientActivity && host.screen().contains("Liu Qiang"));
        assertEquals(host.screen(), TodayManagementPatientActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Liu Qiang"));
    }
}
