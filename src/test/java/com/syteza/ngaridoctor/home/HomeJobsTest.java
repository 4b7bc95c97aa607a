package com.syteza.ngaridoctor.home;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.event.PageIndex;
import com.syteza.ngaridoctor.consultation.ConsultationActivity;
import com.syteza.ngaridoctor.host.Host;
import com.syteza.ngaridoctor.inquire.ChatActivityForInquire;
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
 * screen's function grid opens a function; the unfinished tasks list opens the business of a task; the message tab lists a received chat and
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
