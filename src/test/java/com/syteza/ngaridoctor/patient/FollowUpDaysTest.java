/*
 * Checks, through the Host, three views of the follow-up schedule due today. These are the patient
 * tab's list, the calendar day, and today's management page. Before each test a schedule dated
 * today is made sure of, by copying the first seeded one when none matches. Each test opens its
 * page by route as the logged-in doctor and waits for the loaded text before asserting.
 */
package com.syteza.ngaridoctor.patient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101's follow-up days: Zhao Min's blood pressure check is due today. The patient tab lists
 * the day's follow-up patients, the follow-up calendar marks the day and opens today's management,
 * and today's management lists the patients due today by group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpDaysTest {

    @Before
    public void aCheckIsDueToday() {
        // The time is fixed at 08:00:00 so the key matches a schedule stored at eight on the day
        // the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd 08:00:00").format(new Date());
        JsonArray schedules = StandinServer.data().getAsJsonArray("followSchedules");
        if (StandinServer.find("followSchedules", "date", today) == null) {
            // The copy relies on followSchedules having at least one entry. deepCopy leaves that
            // entry's date untouched.
            JsonObject check = schedules.get(0).getAsJsonObject().deepCopy();
            check.addProperty("date", today);
            schedules.add(check);
        }
    }

    @Test
    public void patientTabListsTheDaysFollowUpPatients() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/main/home"));
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click radio_tab3");

        // The count and the stage line can load separately, so the test waits until both are on
        // screen.
        host.until(() -> host.screen().contains("随访患者(1)") && host.screen().contains("随访阶段 1/2"));
        String screen = host.screen();
        assertTrue(screen, screen.contains("随访患者(1)"));
        assertTrue(screen, screen.contains("Zhao Min"));
        assertTrue(screen, screen.contains("Post-discharge hypertension"));
        assertTrue(screen, screen.contains("随访阶段 1/2"));
    }

    @Test
    public void calendarDayWithFollowUpsOpensTodaysManagement() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/calendar"));
        // The calendar shows the date without a time, so the format here drops it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // This call serves as a wait until today's date is on screen.
        host.screenWith(today);
        assertTrue(host.screen(), host.screen().contains(today));

        // It taps the cell labelled with today's day of the month, so on the 5th it clicks "5".
        host.step("click " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        host.until(() -> host.current() instanceof TodayManagementPatientActivity);
        assertEquals(TodayManagementPatientActivity.class, host.current().getClass());
    }

    @Test
    public void todaysManagementListsTodaysPatientsByGroup() {
        Host host = LoggedIn.open(ARouter.getInstance().build("/patient/todaymanagementpatient"));

        // The group heading and the patient name sit on consecutive screen lines, each indented by
        // two spaces.
        String screen = host.screenWith("手动随访1人\n  Zhao Min");
        assertTrue(screen, screen.contains("手动随访1人\n  Zhao Min"));
    }
}
