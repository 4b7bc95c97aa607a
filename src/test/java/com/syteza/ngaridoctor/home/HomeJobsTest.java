package com.syteza.ngaridoctor.home;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.consultation.ConsultationActivity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
import com.syteza.ngaridoctor.nnzhys.R;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Home, task and message jobs of the logged-in doctor 101 against the server stand-in: the home
 * screen's function grid opens a function; 更多's editing moves a function onto home; 发起业务's menu opens a
 * prescription; the unfinished tasks list opens the business of a task; the message tab lists a received chat and
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class HomeJobsTest {

    @Test
    public void functionGridOpensConsultations() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);

        host.step("click 会诊");

        assertEquals(host.screen(), ConsultationActivity.class, host.current().getClass());
    }

    @Test
    public void moreFunctionEditMovesOneOntoHome() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        Activity home = host.current();
        host.step("click 更多");
        host.step("click 编辑");
        item(host, "gridview", "服务包");
        assertTrue(host.screen(), host.screen().contains("首页展示最多添加9个"));

        item(host, "drag_grid_view", "移动查房");
        item(host, "gridview", "服务包");
        host.step("click 完成");

        ViewGroup grid = home.findViewById(R.id.mGridContainer);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_action)).getText()).append(' ');
        }
        assertEquals("咨询 预约 转诊 会诊 云门诊 检验检查 电子处方 名医live 服务包 更多 ", titles.toString());
    }

    @Test
    public void startBusinessMenuOpensPrescription() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);

        host.step("click 发起业务");
        host.step("click 电子处方");

        assertEquals(host.screen(), AddRecipeActivity.class, host.current().getClass());
    }

    private static void item(Host host, String grid, String title) {
        AdapterView<?> list = (AdapterView<?>) host.find(grid);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((ActionItem) list.getItemAtPosition(i)).title)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                host.settle(1000);
                return;
            }
        }
        throw new IllegalStateException(title);
    }

    @Test
    public void unfinishedTaskOpensItsTransfer() throws Exception {
        Host host = Host.loggedIn();
        UnfinishedTasksActivity.start(host.current(), "未结束任务");
        host.settle(3000);
        assertTrue(host.screen(), host.screen().contains("未结束任务(2)"));
        assertTrue(host.screen(), host.screen().contains("Sun Hui"));

        host.step("click Sun Hui");
        host.settle(1000);

        assertEquals(TransferDetailActivity.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Hypertension"));
    }

    @Test
    public void messageTabListsAReceivedChatAndOpensIt() throws Exception {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/main/home").navigation(host.current());
        host.settle(2000);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("Still coughing at night"));
        message.setFrom("c31");
        message.setTo("doctor101");
        message.setMsgTime(System.currentTimeMillis());
        message.setAttribute("busType", "2");
        message.setAttribute("busId", "31");
        message.setAttribute("groupName", "Zhao Min");
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(message));
        EventBus.getDefault().post(new PageIndex(1));
        host.settle(2000);
        assertTrue(host.screen(), host.screen().contains("Still coughing at night"));

        host.step("click Zhao Min");

        assertEquals(host.screen(), ChatActivityForInquire.class, host.current().getClass());
        assertTrue(host.screen(), host.screen().contains("Cough for three days"));
    }
}
