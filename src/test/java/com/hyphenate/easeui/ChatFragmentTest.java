package com.hyphenate.easeui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.JsonBodyConverter;
import com.syteza.ngaridoctor.converter.JacksonConverterFactory;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.welveno.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen: a text typed and sent is stored in the conversation and shown in the list; the
 * doctor's own message, withdrawn on the server, is replaced by a "recalled" line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatFragmentTest {
    private static final String PATIENT = "patient42";
    private ChatFragment fragment;

    @Before
    public void setUp() throws Exception {
        AppKey.sAppKey = AppKey.APP_NGARI_DOCTOR;
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication(), new EMOptions());
        AppBootstrap.init2(RuntimeEnvironment.getApplication());
        HttpClient.init(HttpClient.newBuilder()
                .baseUrl(StandinServer.start())
                .converterFactory(JacksonConverterFactory.create(JsonParse.getInstance().jsonMapper()))
                .bodyConverter(JsonBodyConverter.create())
                .build());
        HttpClient.getInstance().addHeader("X-Access-Token", StandinServer.openSession(101));
        EMClient.getInstance().login("doctor101", "", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().deleteConversation(PATIENT, true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("chatType", 1);
        args.putString("userId", PATIENT);
        args.putString("bussType", "2");
        args.putString("bussID", "7");
        fragment.setArguments(args);
        fragment.setChatFragmentListener(new Helper());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
    }

    @Test
    public void sentTextIsStoredAndShown() {
        EditText input = fragment.getInputMenu().getPrimaryMenu().getEditText();
        input.setText("请按时服药");
        fragment.getView().findViewById(com.hyphenate.easeui.R.id.btn_send).performClick();
        idle();

        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(PATIENT).getAllMessages();
        assertEquals(1, messages.size());
        assertEquals("请按时服药", ((EMTextMessageBody) messages.get(0).getBody()).getMessage());
        assertEquals("", input.getText().toString());
        assertTrue(texts(list()).contains("请按时服药"));
    }

    @Test
    public void ownMessageIsRecalled() throws Exception {
        fragment.sendTextMessage("发错了");
        idle();

        View bubble = list().getChildAt(0).findViewById(com.hyphenate.easeui.R.id.bubble);
        bubble.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click((ViewGroup) popup.getContentView(), "撤回");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int n = 0; n < 200 && EMClient.getInstance().chatManager().getConversation(PATIENT).getAllMessages().get(0).getStringAttribute("msgType", "").isEmpty(); n++) {
            Thread.sleep(20);
            idle();
        }

        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(PATIENT).getAllMessages();
        assertEquals(1, messages.size());
        assertEquals("撤回了一条消息", ((EMTextMessageBody) messages.get(0).getBody()).getMessage());
        assertEquals("发错了", messages.get(0).getStringAttribute("precontent", ""));
        assertTrue(texts(list()), texts(list()).contains("你撤回了一条消息"));
    }

    @Test
    public void pastedImageInGroupChatIsSentToTheGroup() {
        String group = "group-mc1001";
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatFragment groupChat = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt("chatType", 2);
        args.putString("userId", group);
        groupChat.setArguments(args);
        groupChat.setChatFragmentListener(new Helper());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, groupChat).commitNow();
        idle();

        groupChat.sendTextMessage("img:ecg.jpg-&&&-");
        idle();

        EMMessage sent = null;
        for (com.hyphenate.chat.EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            for (EMMessage message : conversation.getAllMessages()) {
                if ("img:ecg.jpg".equals(((EMTextMessageBody) message.getBody()).getMessage())) {
                    sent = message;
                }
            }
        }
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(group, sent.getTo());
    }

    private ListView list() {
        ListView list = listIn(fragment.getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** What a consult chat screen puts on each message it sends. */
    private static class Helper implements ChatFragment.ChatFragmentHelper {
        public void onSetMessageAttributes(EMMessage message) {
            message.setAttribute("busType", "2");
            message.setAttribute("busId", "7");
            message.setAttribute("uuid", "u-" + message.getMsgId());
            message.setAttribute("name", "Wang Lin");
            message.setAttribute("avatar", "");
            message.setAttribute("groupName", "");
        }

        public void onEnterToChatDetails() {
        }

        public void onAvatarClick(String username) {
        }

        public void onAvatarLongClick(String username) {
        }

        public boolean onMessageBubbleClick(EMMessage message) {
            return false;
        }

        public void onMessageBubbleLongClick(EMMessage message) {
        }

        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            return null;
        }

        public void hideTopview() {
        }

        public ArrayList<ChatFragment.ExtendItem> getExtendItems() {
            return null;
        }
    }
}
