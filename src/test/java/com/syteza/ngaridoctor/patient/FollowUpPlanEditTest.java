package com.syteza.ngaridoctor.patient;

import com.google.gson.JsonArray;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Zhao Min's follow-up plans on 患者详情 (doctor 101): their count is the number 全部 lists; a
 * follow-up's 取消提醒 stays cancelled when the plan is opened again, its other follow-up kept, and
 * 患者详情 no longer lists it; a plan deleted (取消 once first) is gone from the page and from 全部.
 * Liu Qiang, with no plan, has no follow-up listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpPlanEditTest {

    private static final String TO_ZHAO_MIN = "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;"
            + "click 患者;click 我的患者;click 全部患者;click Zhao...;";

    private static Host steps(String steps) throws Exception {
        Host host = new Host();
        host.start();
        for (String step : steps.split(";")) {
            host.step(step);
        }
        return host;
    }

    @Test
    public void planCountIsWhatAllLists() throws Exception {
        Host host = steps(TO_ZHAO_MIN);
        Matcher count = Pattern.compile("随访计划 \\((\\d+)\\)").matcher(host.screenWith("最近随访"));
        assertTrue(host.screen(), count.find());
        host.step("click 全部#2");
        String listed = host.screenWith("Post-discharge hypertension").split("\n  随访计划\n", 2)[1].replaceAll("\n  toast: .*", "");
        assertEquals(host.screen(), Integer.parseInt(count.group(1)), listed.split("\n").length);
    }

    @Test
    public void cancelledReminderStaysCancelled() throws Exception {
        Host host = steps(TO_ZHAO_MIN + "click Post-discharge hypertension;click 取消提醒;click 取消提醒");
        host.screenWith("该随访已取消");
        for (String step : "back;click Post-discharge hypertension".split(";")) {
            host.step(step);
        }
        // the plan's two follow-ups (seeded three and ten days on): the first cancelled, the other as it was
        String next = LocalDate.now().plusDays(10) + " 00:00";
        assertTrue(host.screen(), host.screenWith(next).matches("(?s)\\[FollowUpPlanActivity].*\n  " + LocalDate.now().plusDays(3) + " 00:00\n  已取消\n  患者\n  Blood pressure check\n  "
                + next + "\n  患者\n  Blood pressure check\n  取消提醒(\n.*)?"));
        // and 患者详情 lists the plan's next follow-up instead of the cancelled one
        host.step("back");
        host.until(() -> host.current() instanceof com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity && host.screen().contains("最近随访 " + next.substring(0, 10)));
        assertFalse(host.screen(), host.screen().contains("最近随访 " + LocalDate.now().plusDays(3)));
    }

    @Test
    public void refusedCancelLeavesTheReminderPending() throws Exception {
        Host host = steps(TO_ZHAO_MIN + "click Post-discharge hypertension");
        String rows = host.screenWith(LocalDate.now().plusDays(3) + " 00:00").replaceAll("\n  toast: .*", "");
        JsonArray schedules = StandinServer.data().getAsJsonArray("followSchedules");
        try {
            // the server no longer has the follow-ups, and refuses the cancel
            StandinServer.data().add("followSchedules", new JsonArray());
            host.step("click 取消提醒");
            host.step("click 取消提醒");

            String screen = host.screenWith("操作失败，请稍后重试");
            assertTrue(screen, screen.contains("操作失败，请稍后重试"));
            // the follow-up shows its 取消提醒 again, as before
            assertEquals(rows, screen.replaceAll("\n  toast: .*", ""));
        } finally {
            StandinServer.data().add("followSchedules", schedules);
        }
    }

    @Test
    public void planlessVisitIsNotListed() throws Exception {
        // Liu Qiang's clinic visit belongs to no plan
        Host host = steps(TO_ZHAO_MIN.replace("click Zhao...;", "click Liu ...;"));
        assertFalse(host.screen(), host.screenWith("随访计划 (0)").contains("最近随访"));
    }

    @Test
    public void deletedPlanIsGone() throws Exception {
        Host host = steps(TO_ZHAO_MIN + "click 请填写睡眠量表，并阅读饮食文章;click 删除;click 取消;click 删除;click 删除");
        host.screenWith("已删除");
        host.until(() -> host.current() instanceof com.syteza.ngaridoctor.patientnew.PatientInfoNewActivity && !host.screen().contains("请填写睡眠量表"));
        assertTrue(host.screen(), host.screen().contains("随访计划 (1)\n  全部\n  Post-discharge hypertension"));
        host.step("click 全部#2");
        assertFalse(host.screen(), host.screenWith("Post-discharge hypertension").contains("睡眠与饮食随访"));
    }
}
