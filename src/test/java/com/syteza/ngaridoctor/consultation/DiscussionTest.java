/*
 * Each test logs doctor 101 in through Doctors.open, which gives back a Host on the screen the
 * ARouter path opens, and then drives that screen with text commands passed to host.step. The
 * first test checks the new talk in StandinServer.data() and on the screen. The second checks the
 * last message of the EMClient conversation "g1" and the screen.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Doctor 101 starts a talk with a doctor picked by department and writes in it; he opens his
 * case-discussion group, which he has no conversation with yet, and writes in it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    @Test
    public void startsATalkAndWritesInIt() throws Exception {
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/talk"));
        host.step("click 发起讨论");
        host.step("click Neurology");
        host.step("click Chen Yu");
        host.step("click 确定");
        host.step("type et_sendmessage Shall we meet on Friday?");
        host.step("click 发送");

        // has() must come first: Gson's getAsJsonArray returns null for a missing key, so calling
        // size() before the first message is stored would throw.
        host.until(() -> StandinServer.data().has("talkMessages") && StandinServer.data().getAsJsonArray("talkMessages").size() > 0);
        JsonArray groups = StandinServer.data().getAsJsonArray("groups");
        // The new talk is taken as the last entry of groups, so this expects it to be appended
        // after any groups already there.
        JsonObject talk = groups.get(groups.size() - 1).getAsJsonObject();
        // A JsonArray prints its elements in order, so "[101,102]" needs the starter first and the
        // one picked doctor second.
        assertEquals("[101,102]", talk.getAsJsonArray("members").toString());
        assertTrue(talk.get("mrd").getAsBoolean());
        assertEquals("Shall we meet on Friday?", StandinServer.data().getAsJsonArray("talkMessages").get(0).getAsJsonObject().get("msg").getAsString());
        assertTrue(host.screen(), host.screen().contains("Shall we meet on Friday?"));
    }

    @Test
    public void opensHisGroupAndWritesInIt() throws Exception {
        Host host = Doctors.open(101, ARouter.getInstance().build("/consult/group_chat"));
        host.step("click Cardiology case talk");
        host.step("type et_sendmessage The echo report is in");
        host.step("click 发送");

        // The cast throws ClassCastException if the last message in conversation g1 is not a text
        // message.
        assertEquals("The echo report is in", ((EMTextMessageBody) EMClient.getInstance().chatManager()
                .getConversation("g1").getLastMessage().getBody()).getMessage());
        assertTrue(host.screen(), host.screen().contains("The echo report is in"));
    }
}
