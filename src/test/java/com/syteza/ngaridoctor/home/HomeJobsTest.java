package com.syteza.ngaridoctor.home;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.consultation.ConsultationActivity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
import com.syteza.ngaridoctor.inquire.InquireAcitivity;
import com.syteza.ngaridoctor.inquire.InquireDetailActivity;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Home, task and message jobs of the logged-in doctor 101 against the server stand-in: the home
 * screen's function grid opens a function; 更多's editing moves a function onto home and its 网络门诊
 * opens the inquiries; 我的 shows the doctor's card and open services; 发起业务's menu opens a
 * prescription; the message tab lists the unfinished tasks with their texts and a
 * task opens its inquiry; the message tab lists a patient's message and opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HomeJobsTest {

    @Test
    public void functionGridOpensConsultations() throws Exception {
        Host host = home();

        host.step("click 会诊");

        assertEquals(host.screen(), ConsultationActivity.class, host.current().getClass());
    }

    @Test
    public void moreFunctionEditMovesOneOntoHome() throws Exception {
        Host host = home();
        host.step("click 更多");
        host.step("click 编辑");
        host.step("click 服务包");
        assertTrue(host.screen(), host.screen().contains("首页展示最多添加9个"));

        host.step("click 移动查房");
        host.step("click 服务包");
        host.step("click 完成");
        host.step("back");

        assertEquals(host.screen(), HomeActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("名医live\n  服务包\n  更多"));
        assertFalse(host.screen(), host.screen().contains("移动查房"));
    }

    @Test
    public void moreFunctionNetClinicOpensTheInquiries() throws Exception {
        Host host = home();
        host.step("click 更多");

        host.step("click 网络门诊");

        assertEquals(host.screen(), InquireAcitivity.class, host.current().getClass());
    }

    @Test
    public void meTabShowsTheDoctorCardAndOpenServices() throws Exception {
        Host host = home();

        host.step("click 我的");

        assertTrue(host.screen(), host.screen().contains("Wang...\n  Cardio...\n  Riverside ..."));
        assertTrue(host.screen(), host.screen().contains("服务设置\n  开通服务获取更多权益机会"));
    }

    @Test
    public void startBusinessMenuOpensPrescription() throws Exception {
        Host host = home();

        host.step("click 发起业务");
        host.step("click 电子处方");

        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
    }

    @Test
    public void messageTabListsTasksAndTheirInquiryOpens() throws Exception {
        Host host = home();
        host.step("click 消息");
        host.step("click 未结束任务(2)");
        assertTrue(host.screen(), host.screen().contains("转诊申请待审核"));
        assertTrue(host.screen(), host.screen().contains("图文咨询待回复"));

        host.step("click Zhao Min");

        assertEquals(host.screen(), InquireDetailActivity.class, host.current().getClass());
    }

    @Test
    public void messageTabListsAReceivedChatAndOpensIt() throws Exception {
        Host host = home();
        host.step("click 消息");
        host.step("im Zhao_Min Still coughing at night");
        assertTrue(host.screen(), host.screen().contains("Still coughing at night"));

        host.step("click Zhao Min");

        assertEquals(host.screen(), ChatActivityForInquire.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Cough for three days"));
    }

    /** Doctor 101 logged in, on the home screen. */
    private static Host home() {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        return host;
    }
}
