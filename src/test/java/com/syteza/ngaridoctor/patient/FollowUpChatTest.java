package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 opens the follow-up chat with Zhao Min from the patient tab: a text sent there reaches
 * the follow-up service, and the chat's trigger set to a limited free window (chosen by its words)
 * is kept for the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class FollowUpChatTest {

    @Before
    public void aCheckIsDueToday() {
        // The key is today's date with the time fixed at 08:00:00, so it matches a schedule stored
        // at eight in the morning of the day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd 08:00:00").format(new Date());
        JsonArray schedules = StandinServer.data().getAsJsonArray("followSchedules");
        // A schedule is added only when none has today's date, so the server data never gets a
        // second copy of it.
        if (StandinServer.find("followSchedules", "date", today) == null) {
            // The copy comes from the first seeded schedule, so followSchedules must not be empty.
            // deepCopy keeps the date change off that seeded entry.
            JsonObject check = schedules.get(0).getAsJsonObject().deepCopy();
            check.addProperty("date", today);
            schedules.add(check);
        }
    }

    /**
     * Opens the home route as the logged-in doctor and brings up the follow-up chat. It returns
     * the Host with ChatFollowUpActivity showing.
     */
    private static Host chat() throws Exception {
        Host host = LoggedIn.open(ARouter.getInstance().build("/main/home"));
        // The two dismissals close the prompts that open over the home page before the tabs can be
        // used.
        host.step("click 取消");
        host.step("click 以后再说");
        host.step("click radio_tab3");
        // the chat's conversation, as the IM client keeps it on the device
        EMClient.getInstance().chatManager().getConversation("follow_101_p001", EMConversation.EMConversationType.GroupChat, true);
        // The conversation is created first, so the chat row has a session to open.
        host.step("click ll_chat");
        assertEquals(ChatFollowUpActivity.class, host.current().getClass());
        return host;
    }

    @Test
    public void sentTextReachesTheFollowUpService() throws Exception {
        Host host = chat();
        host.step("type et_sendmessage Please measure your blood pressure tonight.");
        host.step("click btn_send");

        // Sending is asynchronous, so the test polls the server until a message for this session
        // is stored, then reads it.
        host.until(() -> StandinServer.find("followMessages", "sessionId", "follow_101_p001") != null);
        JsonObject sent = StandinServer.find("followMessages", "sessionId", "follow_101_p001");
        // The stored type and text must match the typed message exactly.
        assertEquals("1", sent.get("msgType").getAsString());
        assertEquals("Please measure your blood pressure tonight.", sent.get("json").getAsString());
    }

    @Test
    public void limitedTriggerIsKeptForTheChat() throws Exception {
        Host host = chat();
        ((SysFragmentActivity) host.current()).getHintView().getActionBar().getActionView(0).performClick();
        // The settle gives the menu opened by the action view time to show before its
        // message-state row is tapped.
        host.settle(2000);
        host.step("click rl_message_state");
        // the tabs are there at once, and the chat's loaded setting replaces a choice made before it
        host.until(() -> host.current() instanceof FollowupSettingActivity && !host.screen().contains("加载中…"));
        host.step("click 收费");
        host.step("click 7天");
        host.step("click 10条");
        // The summary sentence combines both picks: 7 for the days and 10 for the messages.
        assertTrue(host.screen(), host.screen().contains("患者进组时，患者获得7天内10条免费随访"));
        // The activity is kept before saving because host.current() may change once it finishes.
        Activity closing = host.current();
        host.step("click 保存设置");

        // Waits for both the stored trigger and the settings page finishing, so the assertions do
        // not race the save.
        host.until(() -> StandinServer.find("followChatTriggers", "sessionId", "follow_101_p001") != null && closing.isFinishing());
        JsonObject trigger = StandinServer.find("followChatTriggers", "sessionId", "follow_101_p001");
        assertEquals(2, trigger.get("hasEndStatus").getAsInt());
        // openDays and openTotal hold the 7 and 10 picked, and doctorId is the logged-in doctor
        // 101.
        assertEquals(7, trigger.get("openDays").getAsInt());
        assertEquals(10, trigger.get("openTotal").getAsInt());
        assertEquals(101, trigger.get("doctorId").getAsInt());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void limitsStayWhenTheLimitedTabIsTappedAgain() throws Exception {
        Host host = chat();
        ((SysFragmentActivity) host.current()).getHintView().getActionBar().getActionView(0).performClick();
        host.settle(2000);
        host.step("click rl_message_state");
        host.until(() -> host.current() instanceof FollowupSettingActivity && !host.screen().contains("加载中…"));
        // The second tap on 收费 comes after 3天 and 5条 have been chosen, so the assertion checks
        // that re-selecting the tab does not reset them.
        for (String step : new String[]{"click 收费", "click 3天", "click 5条", "click 收费"}) {
            host.step(step);
        }
        assertTrue(host.screen(), host.screen().contains("患者进组时，患者获得3天内5条免费随访"));
    }
}
