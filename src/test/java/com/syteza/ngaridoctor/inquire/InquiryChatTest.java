/*
 * Drives an inquiry's chat as logged-in doctor 101. openChat logs in and opens the chat route
 * through ARouter with the consult id. Steps then act on the screen, and the tests wait with
 * Host.until for the consult record in StandinServer's data to change before asserting on it. The
 * record is found once and then read inside the until lambdas, so these waits depend on the server
 * updating that same object. The video test also changes the server's configuration data.
 */
package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Answering an inquiry in its chat: opening it accepts it, the doctor's reply is kept with it and
 * finishing it from the chat's menu ends it; before a reply the doctor can refuse it with a reason;
 * pictures picked at once from the gallery (sent on an io thread) all show in the doctor's bubbles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Host.App.class)
public class InquiryChatTest {

    /**
     * The chat's user id is "c" plus the consult id, for example "c31". Navigation starts from the
     * Robolectric application.
     */
    private static Host openChat(int consultId) {
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/inquire/inquirechat").withString("userId", "c" + consultId).withInt("inquireId", consultId)
                .navigation(RuntimeEnvironment.getApplication());
        return host;
    }

    @Test
    public void replyThenFinish() throws Exception {
        Host host = openChat(31);
        host.until(() -> host.screen().contains("Zhao Min") && host.screen().contains("Cough for three days"));
        assertTrue(host.screen(), host.screen().contains("Zhao Min") && host.screen().contains("Cough for three days"));

        host.step("type et_sendmessage Drink warm water and rest");
        host.step("click btn_send");
        JsonObject consult = StandinServer.find("consults", "consultId", 31);
        // The lambda is checked over and over until the consult has status 1 and at least one
        // stored message.
        host.until(() -> consult.get("consultStatus").getAsInt() == 1
                && consult.getAsJsonArray("messages") != null && consult.getAsJsonArray("messages").size() > 0);
        assertEquals(1, consult.get("consultStatus").getAsInt());
        // The first stored message holds the typed reply.
        assertEquals("Drink warm water and rest", consult.getAsJsonArray("messages").get(0).getAsJsonObject().get("msg").getAsString());

        // Opens the chat's menu by its text, picks the finish item and confirms in the dialog.
        host.step("click •••");
        host.step("click 结束咨询");
        host.step("click 确定");
        // After finishing, the status must become 2.
        host.until(() -> consult.get("consultStatus").getAsInt() == 2);
        assertEquals(2, consult.get("consultStatus").getAsInt());
    }

    @Test
    public void anExpertChatWithoutItsConsultSendsNoOtherConsultsApp() throws Exception {
        // Opens an expert chat for consult 34 first and waits for its content.
        Host host = Host.loggedIn();
        ARouter.getInstance().build("/inquire/expertchat").withString("userId", "c34").withInt("inquireId", 34).navigation(RuntimeEnvironment.getApplication());
        host.screenWith("Holter report");
        // Keeps the first chat activity, so the wait below can tell when a different expert chat
        // becomes current.
        android.app.Activity first = host.current();
        // The second expert chat has user c99 and inquireId 0.
        ARouter.getInstance().build("/inquire/expertchat").withString("userId", "c99").withInt("inquireId", 0).navigation(RuntimeEnvironment.getApplication());
        host.until(() -> host.current() instanceof ChatActivityForExpert && host.current() != first);
        host.step("type et_sendmessage Please keep a sleep diary");
        host.step("click btn_send");

        // The sent message is read from EMClient's conversation for c99, not from the screen.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("c99").getLastMessage();
        assertEquals("Please keep a sleep diary", ((EMTextMessageBody) sent.getBody()).getMessage());
        // With no appId attribute on the message, the given default null comes back.
        assertEquals(null, sent.getStringAttribute("appId", null));
    }

    @Test
    public void picturesFromTheGalleryShow() throws Exception {
        Host host = openChat(31);
        host.step("click btn_more");
        host.step("click 图片");
        // Ticks two gallery pictures. The send button then shows the count 2.
        host.step("click checkBox1");
        host.step("click checkBox1#2");
        host.step("click 发送( 2 )");

        host.until(() -> pictures(host) == 2);
        assertEquals(host.screen(), 2, pictures(host));
    }

    /** The doctor's picture messages that the chat's list shows. */
    private static long pictures(Host host) {
        // Walks the rows Host.rows finds in the current window. It counts EMMessage rows sent by
        // the doctor whose localUrl attribute is non-empty. The default "" keeps messages without
        // that attribute out of the count.
        return Host.rows(host.current().getWindow().getDecorView()).stream()
                .filter(row -> row instanceof EMMessage && ((EMMessage) row).direct() == EMMessage.Direct.SEND
                        && !((EMMessage) row).getStringAttribute("localUrl", "").isEmpty())
                .count();
    }

    @Test
    public void refuseBeforeReplying() throws Exception {
        Host host = openChat(32);
        host.step("click 拒绝");
        host.step("type et_reason Please see a cardiologist in person");
        host.step("click btn_confirm");

        JsonObject consult = StandinServer.find("consults", "consultId", 32);
        // Refusing must set status 3 and store the typed reason as cancelCause.
        host.until(() -> consult.get("consultStatus").getAsInt() == 3);
        assertEquals(3, consult.get("consultStatus").getAsInt());
        assertEquals("Please see a cardiologist in person", consult.get("cancelCause").getAsString());
    }

    @Test
    public void videoRequestIsSentToThePatient() throws Exception {
        // an organ whose doctors answer video calls and ask the patient to start them
        StandinServer.data().getAsJsonObject("configurations").getAsJsonObject("1").addProperty("thirdAppVideoCallOrAnswer", "answer");
        // The server configuration is changed before the chat opens.
        Host host = openChat(31);
        JsonObject consult = StandinServer.find("consults", "consultId", 31);
        // Waits for status 1 before the video call is requested from the more menu.
        host.until(() -> consult.get("consultStatus").getAsInt() == 1);
        host.step("click btn_more");
        host.step("click 视频通话");
        host.step("click 请患者发起视频");
        // The request counts as sent once the server has added a videoRequested key to the
        // consult.
        host.until(() -> consult.has("videoRequested"));
        assertTrue(host.screen(), consult.has("videoRequested"));
        // the chat leaves, so that it takes no part in the next test's chat
        host.current().finish();
        host.settle(1000);
    }
}
