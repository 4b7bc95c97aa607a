package com.syteza.ngaridoctor.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.android.sys.utils.PackageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.consultation.ConsultationActivity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
import com.syteza.ngaridoctor.inquire.InquireAcitivity;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;
import com.syteza.ngaridoctor.utils.FileVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Home, task and message jobs of the logged-in doctor 101 against the server stand-in: the home
 * screen's function grid opens a function; 更多's editing moves a function onto home, its 网络门诊
 * opens the inquiries and its 胎心判读, 视频教学 and TPN计算器 open their web pages; 我的 shows the
 * doctor's card and open services; 发起业务's menu opens a prescription; the message tab lists the
 * unfinished tasks with their texts and a transfer accepted from them leaves them; the message tab
 * lists a patient's message and opens the chat; home and the patient tab show the hospital's
 * banner; 立即更新 downloads the new version to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HomeJobsTest {

    @Test
    public void functionGridOpensConsultations() throws Exception {
        Host host = home();

        host.step("click 会诊");

        host.until(() -> host.current() instanceof ConsultationActivity);
        assertEquals(host.screen(), ConsultationActivity.class, host.current().getClass());
    }

    @Test
    public void moreFunctionEditMovesOneOntoHome() throws Exception {
        Host host = home();
        host.step("click 更多");
        host.step("click 编辑");
        host.step("click 服务包");
        assertTrue(host.screen(), host.screenWith("首页展示最多添加9个").contains("首页展示最多添加9个"));

        host.step("click 移动查房");
        host.step("click 服务包");
        host.step("click 完成");
        host.step("back");

        host.until(() -> host.current() instanceof HomeActivity && host.screen().contains("名医live\n  服务包\n  更多"));
        assertEquals(host.screen(), HomeActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("名医live\n  服务包\n  更多"));
        assertFalse(host.screen(), host.screen().contains("移动查房"));
    }

    @Test
    public void moreFunctionEditCancelledAfterASaveKeepsTheSavedLayout() throws Exception {
        // the save stays on the server for this class's other cases: put the layout back after
        JsonArray saved = StandinServer.data().getAsJsonArray("doctorScratchables").deepCopy();
        try {
            Host host = home();
            host.step("click 更多");
            host.step("click 编辑");
            host.step("click 移动查房");
            host.step("click 服务包");
            host.step("click 完成");
            host.step("click 编辑");
            host.step("click llback");

            host.until(() -> host.screen().contains("编辑") && !host.screen().contains("完成"));
            assertTrue(host.screen(), host.screen().contains("名医live\n  服务包\n  更多功能"));
            assertTrue(host.screen(), host.screen().contains("智能辅诊\n  移动查房"));
        } finally {
            StandinServer.data().add("doctorScratchables", saved);
        }
    }

    @Test
    public void moreFunctionNetClinicOpensTheInquiries() throws Exception {
        Host host = home();
        host.step("click 更多");

        host.step("click 网络门诊");

        host.until(() -> host.current() instanceof InquireAcitivity);
        assertEquals(host.screen(), InquireAcitivity.class, host.current().getClass());
    }

    @Test
    public void moreFunctionWebPagesOpenTheirPages() throws Exception {
        Host host = home();
        host.step("click 更多");
        for (String[] function : new String[][]{{"胎心判读", "files/fetalheart.html?doctorID=101"}, {"视频教学", "files/teach.html"},
                {"TPN计算器", "recipecheck/tpnindex.html?un=13800000001&"}}) {
            host.step("click " + function[0]);
            String page = "返回\n  " + function[0] + "\n  page: " + System.getProperty(StandinServer.URL_PROPERTY) + function[1];
            // the page's title and heading, as fetched from its address
            assertTrue(host.screen(), host.screenWith(page).contains(page) && host.screen().contains("\n  " + function[0] + " " + function[0] + " "));

            host.step("back");
            host.until(() -> host.current() instanceof MoreFunctionActivity);
            assertEquals(host.screen(), MoreFunctionActivity.class, host.current().getClass());
        }
    }

    @Test
    public void meTabShowsTheDoctorCardAndOpenServices() throws Exception {
        Host host = home();

        host.step("click 我的");

        host.until(() -> host.screen().contains("Wang...\n  Cardio...\n  Riverside ...") && host.screen().contains("服务设置\n  开通服务获取更多权益机会"));
        assertTrue(host.screen(), host.screen().contains("Wang...\n  Cardio...\n  Riverside ..."));
        assertTrue(host.screen(), host.screen().contains("服务设置\n  开通服务获取更多权益机会"));
    }

    @Test
    public void startBusinessMenuOpensPrescription() throws Exception {
        Host host = home();

        host.step("click 发起业务");
        host.step("click 电子处方");

        host.until(() -> host.current() instanceof AddRecipeActivity);
        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
    }

    @Test
    public void messageTabListsTasksAndAnAcceptedTransferLeavesThem() throws Exception {
        Host host = home();
        host.step("click 消息");
        // (the other tests of this class may have handled some of the seed's businesses)
        int tasks = Integer.parseInt(host.screenWith("未结束任务(").replaceAll("(?s).*未结束任务\\((\\d+)\\).*", "$1"));
        host.step("click 未结束任务(" + tasks + ")");
        // oldest first: Sun Hui's transfer has waited longest
        host.step("click right_image");
        host.until(() -> host.screen().contains("转诊\n  " + java.time.LocalDate.now().minusDays(5) + "\n  Sun Hui\n  女  ") && host.screen().contains("转诊说明:Chest pain for two days"));
        assertTrue(host.screen(), host.screen().contains("转诊\n  " + java.time.LocalDate.now().minusDays(5) + "\n  Sun Hui\n  女  ") && host.screen().contains("转诊说明:Chest pain for two days"));

        host.step("click 转诊说明:Chest pain for two days");
        host.step("click 接收");
        host.step("click lltime");
        // the time picker's wheels (year, month, day, hour, minute) turned to tomorrow 09:30
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int[] values = {tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE), 9, 30};
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(i)).setValue(values[i]);
        }
        host.step("click 确定");
        host.step("click btn_save");

        host.until(() -> host.current() instanceof UnfinishedTasksActivity && host.screen().contains("未结束任务(" + (tasks - 1) + ")"));
        assertEquals(host.screen(), UnfinishedTasksActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("未结束任务(" + (tasks - 1) + ")"));
        assertFalse(host.screen(), host.screen().contains("Chest pain for two days"));
    }

    @Test
    public void homeShowsTheBanner() throws Exception {
        Host host = home();

        ViewPager banner = (ViewPager) ((ViewGroup) host.find("banner_layout")).getChildAt(0);
        host.until(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        assertEquals(1, banner.getAdapter().getCount());
    }

    @Test
    public void patientTabShowsTheFollowUpBanner() throws Exception {
        Host host = home();

        host.step("click 患者");

        ViewGroup frame = (ViewGroup) host.find("fl_banner");
        ViewPager banner = (ViewPager) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        host.until(() -> frame.isShown() && banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        assertTrue(frame.isShown());
        assertEquals(1, banner.getAdapter().getCount());
    }

    @Test
    public void patientTabLoadsEveryPageOfTheDaysFollowUps() throws Exception {
        // 21 follow-ups today: three pages of the patient tab's list
        JsonArray seeded = followUpsToday(21);
        try {
            Host host = home();
            host.step("click 患者");
            host.screenWith("随访患者(21)");
            RecyclerView list = (RecyclerView) host.find("mRecyclerview1");
            for (int shown : new int[]{10, 20, 21}) {
                // each page loads when the list is scrolled to its end
                host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= shown);
                list.scrollBy(0, 100000);
            }

            assertEquals(21, list.getAdapter().getItemCount());
        } finally {
            StandinServer.data().add("followSchedules", seeded);
        }
    }

    @Test
    public void patientTabRefreshedLoadsTheNextPageAfterTheFirst() throws Exception {
        // 11 follow-ups today: the list's second page holds the last
        JsonArray seeded = followUpsToday(11);
        try {
            Host host = home();
            host.step("click 患者");
            host.screenWith("随访患者(11)");
            RecyclerView list = (RecyclerView) host.find("mRecyclerview1");
            host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
            RecyclerView.Adapter first = list.getAdapter();
            host.step("pull mRecyclerview1");
            host.until(() -> list.getAdapter() != first && list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

            list.scrollBy(0, 100000);

            host.until(() -> list.getAdapter().getItemCount() == 11);
            assertEquals(11, list.getAdapter().getItemCount());
        } finally {
            StandinServer.data().add("followSchedules", seeded);
        }
    }

    /** Adds copies of the seed's first follow-up, dated today; returns the seed's follow-ups to put back. */
    private static JsonArray followUpsToday(int count) {
        JsonArray schedules = StandinServer.data().getAsJsonArray("followSchedules");
        JsonArray seeded = schedules.deepCopy();
        for (int i = 0; i < count; i++) {
            JsonObject check = schedules.get(0).getAsJsonObject().deepCopy();
            check.addProperty("date", new SimpleDateFormat("yyyy-MM-dd 08:00:00").format(new Date()));
            schedules.add(check);
        }
        return seeded;
    }

    @Test
    public void updateDownloadsToItsEnd() throws Exception {
        Host host = prompted();
        host.step("click 取消");
        host.step("click 立即更新");
        Activity home = host.current();
        // when the package is down and checked, the installer takes over and the app's screens close
        host.until(home::isFinishing);

        String apk = AppBootstrap.getInstance().getAppDataDir() + "/" + PackageUtils.getAppName(home) + "_4.3.0.0.apk";
        assertTrue(FileVerifier.verify(apk, StandinServer.data().getAsJsonArray("appVersions").get(0).getAsJsonObject().get("md5").getAsString()));
        assertTrue(home.isFinishing());
    }

    @Test
    public void messageTabListsAReceivedChatAndOpensIt() throws Exception {
        Host host = home();
        host.step("click 消息");
        host.step("im Zhao_Min Still coughing at night");
        assertTrue(host.screen(), host.screenWith("Still coughing at night").contains("Still coughing at night"));

        host.step("click Zhao Min");

        host.until(() -> host.current() instanceof ChatActivityForInquire && host.screen().contains("Cough for three days"));
        assertEquals(host.screen(), ChatActivityForInquire.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Cough for three days"));
    }

    /** Doctor 101 logged in, on the home screen, its prompts closed. */
    private static Host home() throws Exception {
        Host host = prompted();
        host.step("click 取消");
        host.step("click 以后再说");
        return host;
    }

    /** Doctor 101 logged in, on the home screen with its prompts (您还没有下载证书 first). */
    private static Host prompted() {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        return host;
    }
}
