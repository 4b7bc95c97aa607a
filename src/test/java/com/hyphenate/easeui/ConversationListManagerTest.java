/*
 * Robolectric tests drive ConversationListManager through its two listeners: one gets the full row
 * list and one gets the total unread count. The first test passes three received messages straight
 * to the chat manager. It then drains the main looper before asserting. The second test points the
 * HTTP client at a local StandinServer, seeds a session and its member row, calls refresh, and
 * polls until the server's rows appear. Each test initialises EaseUI first and captures listener
 * output into local holders that its assertions read.
 */
package com.hyphenate.easeui;

import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message tab lists the chats newest first, typed by the busType of their last message, with
 * their unread counts; the home badge gets the total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConversationListManagerTest {

    @Test
    public void receivedMessagesListTheirChatsNewestFirst() {
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        // The login callbacks are empty and nothing waits on them; the assertions read only what
        // the listeners captured.
        EMClient.getInstance().login("doctor101", "", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        // Anonymous listeners cannot assign locals, so rows is a final list the listener refills,
        // and unread is a one-slot array used as a mutable int.
        final List<Conversation> rows = new ArrayList<>();
        final int[] unread = new int[1];
        ConversationListManager manager = ConversationListManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setOnGetConversationList(new ConversationListManager.OnGetConversationList() {
            public void onGetConversationList(List<Conversation> conversationList) {
                // Clearing first means each delivery replaces the previous list instead of
                // appending to it.
                rows.clear();
                rows.addAll(conversationList);
            }
        });
        manager.setOnMessageRefresh(new ConversationListManager.OnMessageRefresh() {
            public void onLoadMessage(int unreadCount) {
                unread[0] = unreadCount;
            }
        });

        // Two messages from inquire-1 (busType 2, times 1000 and 3000) and one from meet-9
        // (busType 1, time 2000) give two conversations; inquire-1's latest time of 3000 beats
        // 2000, so it is first.
        EMClient.getInstance().chatManager().receiveMessages(Arrays.asList(
                message("inquire-1", "2", "Li Mei", "医生您好", 1000),
                message("meet-9", "1", "心内科会诊", "请看检查结果", 2000),
                message("inquire-1", "2", "Li Mei", "我头疼", 3000)));
        // Runs whatever the main looper has queued, so callbacks posted there have filled rows and
        // unread before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, rows.size());
        // The asserts expect busType "2" to give INQUIRE and "1" to give CONSULTATION, the
        // groupName as title, and the newest text as content.
        assertEquals(Conversation.ConversationType.INQUIRE, rows.get(0).type);
        assertEquals("Li Mei", rows.get(0).title);
        assertEquals("我头疼", rows.get(0).content);
        assertEquals(2, rows.get(0).unReadmsgCount);
        assertEquals(Conversation.ConversationType.CONSULTATION, rows.get(1).type);
        assertEquals("meet-9", rows.get(1).emConversation.conversationId());
        // The total is the 2 unread from inquire-1 plus the 1 from meet-9, which makes 3.
        assertEquals(3, unread[0]);
    }

    @Test
    public void todaysVisitSessionIsListed() throws Exception {
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        com.syteza.ngaridoctor.AppBootstrap.init2(RuntimeEnvironment.getApplication());
        // The client must point at the freshly started server, with a token for doctor 101, before
        // refresh so that the manager's requests reach the seeded data.
        com.welveno.http.HttpClient.init(com.welveno.http.HttpClient.newBuilder()
                .baseUrl(standin.server.StandinServer.start())
                .converterFactory(com.syteza.ngaridoctor.converter.JacksonConverterFactory.create(com.syteza.ngaridoctor.utils.JsonParse.getInstance().jsonMapper()))
                .bodyConverter(com.syteza.ngaridoctor.JsonBodyConverter.create())
                .build());
        com.welveno.http.HttpClient.getInstance().addHeader("X-Access-Token", standin.server.StandinServer.openSession(101));
        com.syteza.ngaridoctor.AppSession.doctorId = "101";
        com.google.gson.JsonObject session = new com.google.gson.JsonObject();
        // Session 9 of type 6, with a member row for doctor 101 named 今日就诊, is what the final
        // assert expects as a TODAYVISIT row.
        session.addProperty("sessionId", 9);
        session.addProperty("sessionType", 6);
        standin.server.StandinServer.data().getAsJsonArray("sessions").add(session);
        com.google.gson.JsonObject member = new com.google.gson.JsonObject();
        member.addProperty("sessionId", 9);
        member.addProperty("memberId", 101);
        member.addProperty("memberType", 1);
        member.addProperty("sessionName", "今日就诊");
        standin.server.StandinServer.data().getAsJsonArray("sessionMembers").add(member);
        final List<Conversation> rows = new ArrayList<>();
        ConversationListManager manager = ConversationListManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setOnGetConversationList(new ConversationListManager.OnGetConversationList() {
            public void onGetConversationList(List<Conversation> conversationList) {
                rows.clear();
                rows.addAll(conversationList);
            }
        });

        manager.refresh();
        // Polls up to 200 times at 20 ms, about four seconds, draining the main looper each round,
        // and stops early once a SYS row is listed.
        for (int n = 0; n < 200 && !sessionsShown(rows); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> titles = new ArrayList<>();
        for (Conversation row : rows) {
            titles.add(row.type + " " + row.title);
        }
        // The failure message is the list of titles, so a miss prints every row's type and title.
        assertTrue(titles.toString(), titles.contains(Conversation.ConversationType.TODAYVISIT + " 今日就诊"));
    }

    /** The server's sessions have come: the system-message session (seeded) is listed. */
    private static boolean sessionsShown(List<Conversation> rows) {
        for (Conversation row : rows) {
            if (row.type == Conversation.ConversationType.SYS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a received text message from the session to doctor101 at the given time; busType and
     * groupName are string attributes, which the assertions tie to row type and title.
     */
    private static EMMessage message(String session, String busType, String groupName, String text, long time) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        message.setFrom(session);
        message.setTo("doctor101");
        message.setMsgTime(time);
        message.setAttribute("busType", busType);
        message.setAttribute("groupName", groupName);
        return message;
    }
}
