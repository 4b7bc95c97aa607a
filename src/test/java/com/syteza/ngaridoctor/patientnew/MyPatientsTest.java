/*
 * Robolectric tests that drive the app screen by screen through Host, checking the patient lists
 * under 我的患者 and its search. Most tests start a fresh Host and log in through the login screen;
 * one uses Host.loggedIn() and jumps to a route with open(). Each step string names an action, a
 * target and sometimes text, and acts on whatever screen the previous step left behind, so the
 * order of steps matters. Checks read host.screen() text and the current activity, and sometimes
 * the label records StandinServer keeps. Every assertion passes the whole screen text as its
 * message, so a failure prints what was shown.
 */
package com.syteza.ngaridoctor.patientnew;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My patients: from the patient tab a group of two patients is made (leaving its typed name asks
 * first, and 取消 stays), renamed and deleted, the list of groups following; searching by name finds only the doctor's own patients; a team's
 * member sees the team's groups and patients; a doctor with patients but no label of his own sees
 * their groups; a patient found by the search of an article share's 我的患者 is picked for the share;
 * a patient found by 搜索患者 opens his page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class MyPatientsTest {

    /**
     * Navigates to an ARouter route using the application context, so no activity has to be open
     * first.
     */
    private static void open(String path) {
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
    }

    /**
     * Doctor 101 makes a group, keeps it through a cancelled exit, fills it, renames it and
     * deletes it, following the group count from 4 to 5 and back to 4.
     */
    @Test
    public void groupOfTwoPatientsIsMadeRenamedAndDeleted() throws Exception {
        Host host = new Host();
        host.start();
        // The two backs leave the name editor with text still typed in it, and the next check
        // expects that to raise the unsaved-content prompt.
        for (String step : new String[]{"click 同意", "type username 13800000001", "type pwd doctor101", "slide", "click 登录", "click 取消", "click 以后再说", "click 患者", "click 我的患者", "click 新建分组", "type edt_name Asthma", "back", "back"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screenWith("内容尚未保存，确定要退出吗？").contains("内容尚未保存，确定要退出吗？"));
        host.step("click 取消");
        // Pressing 取消 on the prompt must keep the group editor open rather than leave it.
        assertEquals(PatientNewTagActivity.class, host.current().getClass());
        // The row targets are written as the cut-off labels shown on screen.
        for (String step : new String[]{"click 添加成员", "click Zhao...", "click Liu ...", "click 确定", "click 保存"}) {
            host.step(step);
        }
        // The same condition as the assertion below: the new group raises the count to 5 and shows
        // its name.
        host.until(() -> host.screen().contains("全部分组 (5)") && host.screen().contains("Asthma"));
        assertTrue(host.screen(), host.screen().contains("全部分组 (5)") && host.screen().contains("Asthma"));
        // Server side, the stored label holds exactly the two patients added as members.
        assertEquals(2, StandinServer.find("labels", "labelName", "Asthma").getAsJsonArray("mpiIds").size());

        // llrigtht is a view id rather than visible text; it opens the group's menu.
        for (String step : new String[]{"click Asthma", "click llrigtht", "click 修改分组名称", "type edt_name Asthma care", "click 保存"}) {
            host.step(step);
        }
        // The renamed group shows its member count, (2), beside its new name.
        host.screenWith("Asthma care (2)");
        assertTrue(host.screen(), host.screen().contains("Asthma care (2)"));

        for (String step : new String[]{"click llrigtht", "click 删除分组", "click 删除"}) {
            host.step(step);
        }
        // Deleting the group returns to MyPatientBussActivity, and the count falls back to 4 with
        // no trace of the group's name.
        host.until(() -> host.current() instanceof MyPatientBussActivity && host.screen().contains("全部分组 (4)") && !host.screen().contains("Asthma"));
        assertEquals(MyPatientBussActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("全部分组 (4)") && !host.screen().contains("Asthma"));
    }

    /**
     * Doctor 102 chooses Heart Team, then moves from the team's group page to its patient page.
     */
    @Test
    public void teamMemberSeesTheTeamsPatients() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 关闭",
                "click 患者", "click 我的患者", "click Heart Team", "click 确定"}) {
            host.step(step);
        }
        // The team's page lists 3 groups, one of them 心力衰竭.
        host.until(() -> host.screen().contains("全部分组 (3)") && host.screen().contains("心力衰竭"));
        assertTrue(host.screen(), host.screen().contains("全部分组 (3)") && host.screen().contains("心力衰竭"));
        // the team's page is the second beside the doctor's own
        host.step("click 全部患者#2");
        host.until(() -> host.screen().contains("全部患者 (1)") && host.screen().contains("郑浩"));
        assertTrue(host.screen(), host.screen().contains("全部患者 (1)") && host.screen().contains("郑浩"));
    }

    /**
     * The same doctor 102, without choosing the team, sees his own page.
     */
    @Test
    public void doctorWithoutLabelsSeesHisPatientsGroups() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : new String[]{"click 同意", "type username 13800000002", "type pwd doctor102", "slide", "click 登录", "click 取消", "click 以后再说", "click 患者", "click 我的患者"}) {
            host.step(step);
        }
        host.until(() -> host.screen().contains("全部分组 (2)"));
        // The exact run of text shows 全部患者 and 未分组患者 each at 共3人, so all three of his patients are
        // outside any group.
        assertTrue(host.screen(), host.screen().contains("全部分组 (2)\n  新建分组\n  全部患者\n  共3人\n  未分组患者\n  共3人"));
        assertFalse(host.screen(), host.screen().contains("还没有患者"));
    }

    /**
     * The steps are one string split on ";", since no step contains a semicolon.
     */
    @Test
    public void shareListsSearchFindsAFollowedPatient() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : ("click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 资讯;click 我知道了;click 患教中心;"
                + "click 高血压患者的日常饮食;click 分享;click mypatient;click 搜索患者;type edtsearchcontent Liu;enter edtsearchcontent;click Liu Qiang;click 确定").split(";")) {
            host.step(step);
        }
        // Picking one patient from the search leads back to 分享设置, which counts one chosen patient.
        assertTrue(host.screen(), host.screenWith("分享设置").contains("已选择1位患者"));
    }

    /**
     * A search for Qian and a click on the found row must land on PatientInfoNewActivity.
     */
    @Test
    public void foundPatientOpensHisPage() throws Exception {
        Host host = new Host();
        host.start();
        for (String step : "click 同意;type username 13800000001;type pwd doctor101;slide;click 登录;click 取消;click 以后再说;click 患者;click 我的患者;click 搜索患者;type edtsearchcontent Qian;enter edtsearchcontent;click Qian Hua".split(";")) {
            host.step(step);
        }
        host.until(() -> host.current() instanceof PatientInfoNewActivity);
        assertEquals(host.screen(), PatientInfoNewActivity.class, host.current().getClass());
    }

    @Test
    public void searchFindsTheDoctorsPatientsByName() throws Exception {
        // Skips the UI login and opens the search route directly, giving it a second to settle
        // before typing.
        Host host = Host.loggedIn();
        open("/patient/searchpatient");
        host.settle(1000);
        host.step("type edtsearchcontent i");
        ((TextView) host.find("edtsearchcontent")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.until(() -> host.screen().contains("Zhao Min") && host.screen().contains("Liu Qiang"));
        assertTrue(host.screen(), host.screen().contains("Zhao Min") && host.screen().contains("Liu Qiang"));
        // The query "i" appears in all three names, so the third name's absence comes from whose
        // patient it is, not from the text match.
        assertFalse(host.screen(), host.screen().contains("Sun Hui"));
    }

    @Test
    public void shareSheetOfTheEmptyListHasItsWords() throws Exception {
        Host host = new Host();
        host.start();
        // Doctor 103's login sequence has no 取消 step after 登录, unlike the other accounts.
        for (String step : "click 同意;type username 13800000003;type pwd doctor103;slide;click 登录;click 以后再说;click 患者;click 我的患者;click tv_share".split(";")) {
            host.step(step);
        }
        // The four share rows must be the last text on the screen, with 取消 last.
        assertTrue(host.screen(), host.screen().endsWith("\n  短信\n  微信好友\n  朋友圈\n  取消"));
        host.step("click 取消");

        // After 取消 the sheet's rows are gone from the screen.
        assertFalse(host.screen(), host.screen().contains("朋友圈"));
    }
}
