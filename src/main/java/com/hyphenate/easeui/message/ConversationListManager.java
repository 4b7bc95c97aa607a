/*
 * A process-wide singleton registers a message listener at construction; each received or recalled
 * batch posts one rebuild to the main thread, while refresh, onResume and loadListImediately
 * rebuild at once on the caller's thread. A rebuild shows the local chats merged with the last
 * loaded session rows straight away. It then asks the server for sessions and, on success, stores
 * them in sessionRows and shows the merged list again, so with a doctor id set, a successful
 * request calls the listeners twice per rebuild. Results reach only the listeners set at that
 * moment: the sorted rows, a total unread count, the folded talk ids and the folded group-chat
 * ids.
 */
package com.hyphenate.easeui.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.rx.ResponseObserver;
import com.syteza.ngaridoctor.rx.RxTransformers;
import com.welveno.http.HttpClient;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.MessageExtKey;
import com.hyphenate.easeui.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import eh.entity.msg.SessionAndMember;

/**
 * Builds the message tab's rows from the chat conversations: one row per conversation, typed by
 * the busType of its last message, newest first. Group chats and medical-record talks are each
 * folded into one row; their ids go to their listeners. The doctor's server sessions (system
 * messages, pending business ...) are rows too, typed by their session type and carrying their
 * session for the screens they open. The list is rebuilt whenever a message arrives.
 */
public class ConversationListManager {
    /**
     * Created once and holding the application context rather than an activity.
     */
    private static ConversationListManager instance;
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetConversationList onGetConversationList;
    private OnMessageRefresh onMessageRefresh;
    private OnTalkMessageGet onTalkMessageGet;
    private OnGetGroupChatIdsListener onGetGroupChatIdsListener;
    /** The rows of the server's sessions, as last loaded. */
    private List<Conversation> sessionRows = new ArrayList<>();
    /**
     * One shared Runnable, so removeCallbacks in onDestroy cancels every pending post of it; each
     * post still queues its own run.
     */
    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            loadConversationList();
        }
    };
    /**
     * Only received and recalled messages trigger a rebuild; read, delivered, changed and command
     * events leave the list as it is until the next explicit load.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            postLoadConversationList();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            postLoadConversationList();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * Synchronized, so concurrent first calls still build a single instance.
     */
    public static synchronized ConversationListManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationListManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationListManager(Context appContext) {
        this.appContext = appContext;
        // The listener stays registered after onDestroy, which clears only pending rebuilds.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public static void deleteConversation(String conversationId) {
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
    }

    public EMConversation getConversation(String conversationId) {
        // Passes no type and no create flag, unlike EaseUI.getConversation.
        return EMClient.getInstance().chatManager().getConversation(conversationId);
    }

    /**
     * The medical-record talks that hold messages.
     */
    public List<EMConversation> getTalkConversationFiltEmpty() {
        List<EMConversation> list = new ArrayList<>();
        // Only the busType of the last message decides; conversations without any message are left
        // out.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = conversation.getLastMessage();
            if (last != null && MessageExtKey.BUSTYPE_Talk.equals(last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, ""))) {
                list.add(conversation);
            }
        }
        return list;
    }

    public void loadListImediately() {
        // Runs synchronously on the caller's thread, as do refresh and onResume; the listeners are
        // then called on that thread.
        loadConversationList();
    }

    public void refresh() {
        loadConversationList();
    }

    public void onResume() {
        loadConversationList();
    }

    /**
     * Rebuilds the list on the main thread, from any thread.
     */
    public void postLoadConversationList() {
        // Queues loadTask on the main handler, so the rebuild runs on the main thread.
        handler.post(loadTask);
    }

    /**
     * Nothing to keep: the list is rebuilt from the chat client.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        // Cancels queued rebuilds and drops only the unread listener; the other listeners stay
        // set, and a session request already sent can still rebuild the list.
        handler.removeCallbacks(loadTask);
        onMessageRefresh = null;
    }

    private void loadConversationList() {
        // Local chats show first, together with the previously loaded session rows, so the tab
        // fills before the network answers.
        showConversationList();
        loadSessions();
    }

    /** Asks the server for the doctor's sessions and shows the list again with them. */
    private void loadSessions() {
        // Without a doctor id, no request is made and sessionRows keeps its last value.
        if (StringUtils.isEmpty(AppSession.doctorId)) {
            return;
        }
        // AppSession.doctorId must be a decimal int string; anything else makes Integer.parseInt
        // throw here.
        HttpClient.getInstance().create(SessionApi.class)
                .findSessionAndMemberByMember(Integer.parseInt(AppSession.doctorId), SessionApi.MEMBER_DOCTOR)
                .compose(RxTransformers.<ArrayList<SessionAndMember>>applySchedulers())
                .subscribe(new ResponseObserver<ArrayList<SessionAndMember>>() {
                    @Override
                    public void onNext(ArrayList<SessionAndMember> sessions) {
                        // Built in a fresh list and swapped in whole, so showConversationList
                        // never copies a half-filled list.
                        List<Conversation> rows = new ArrayList<>();
                        for (SessionAndMember session : sessions) {
                            Conversation row = toConversation(session);
                            // Sessions that map to no row are dropped.
                            if (row != null) {
                                rows.add(row);
                            }
                        }
                        sessionRows = rows;
                        showConversationList();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void showConversationList() {
        // Session rows come first in the list, but the sort below mixes them with chats by time.
        List<Conversation> list = new ArrayList<>(sessionRows);
        // Holds the single folded row for each of TALK and GROUPCHAT.
        Map<Conversation.ConversationType, Conversation> folded = new LinkedHashMap<>();
        ArrayList<String> talkIds = new ArrayList<>();
        ArrayList<String> groupChatIds = new ArrayList<>();
        int unread = 0;
        for (EMConversation emConversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = emConversation.getLastMessage();
            if (last == null) {
                // Conversations with no message are skipped and add nothing to the unread total.
                continue;
            }
            Conversation.ConversationType type = typeOf(last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, ""));
            if (type == null) {
                // Chats with an unlisted busType are skipped in the same way.
                continue;
            }
            // The total counts listed chats only; the unread counts of session rows are not added.
            unread += emConversation.getUnreadMsgCount();
            if (type == Conversation.ConversationType.TALK || type == Conversation.ConversationType.GROUPCHAT) {
                (type == Conversation.ConversationType.TALK ? talkIds : groupChatIds).add(emConversation.conversationId());
                Conversation row = folded.get(type);
                if (row == null) {
                    // The first conversation met of a type becomes the folded row and keeps its
                    // conversation, id and avatars.
                    row = toConversation(emConversation, last, type);
                    row.title = appContext.getString(type == Conversation.ConversationType.TALK ? R.string.ease_conversation_talk : R.string.ease_conversation_group_chat);
                    // Reset because the addition after this branch also counts this first
                    // conversation: talks with 2 and 3 unread give a row showing 5.
                    row.unReadmsgCount = 0;
                    folded.put(type, row);
                    list.add(row);
                } else if (last.getMsgTime() > row.msgTime) {
                    row.content = EaseUI.getInstance().getNotifier().getMessageContent(last);
                    row.msgTime = last.getMsgTime();
                }
                row.unReadmsgCount += emConversation.getUnreadMsgCount();
            } else {
                list.add(toConversation(emConversation, last, type));
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation o1, Conversation o2) {
                // Newest first; Long.compare avoids the overflow a subtraction cast to int could
                // give, and session rows with time 0 sort after every dated row.
                return Long.compare(o2.msgTime, o1.msgTime);
            }
        });
        if (onGetConversationList != null) {
            // Listeners run on the thread that ran the rebuild.
            onGetConversationList.onGetConversationList(list);
        }
        if (onMessageRefresh != null) {
            onMessageRefresh.onLoadMessage(unread);
        }
        if (onTalkMessageGet != null) {
            onTalkMessageGet.onTalkMessageGet(talkIds);
        }
        if (onGetGroupChatIdsListener != null) {
            onGetGroupChatIdsListener.onGetGroupChatIds(groupChatIds);
        }
    }

    /**
     * Every chat row takes the conversation id as groupId, whether it is a group chat or not.
     */
    private static Conversation toConversation(EMConversation emConversation, EMMessage last, Conversation.ConversationType type) {
        Conversation conversation = new Conversation();
        conversation.emConversation = emConversation;
        conversation.type = type;
        conversation.groupId = emConversation.conversationId();
        conversation.isGroupchat = last.getChatType() == EMMessage.ChatType.GroupChat;
        conversation.msgTime = last.getMsgTime();
        conversation.unReadmsgCount = emConversation.getUnreadMsgCount();
        conversation.content = EaseUI.getInstance().getNotifier().getMessageContent(last);
        conversation.avatarUrl = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_AVATAR, "");
        conversation.patientAvatarUrl = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_PATIENTAVATAR, "");
        conversation.patientName = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_PATIENTNAME, "");
        conversation.gender = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_GENDER, "");
        // Only the string "1" marks an expert; missing or other values give 0.
        conversation.expert = "1".equals(last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_SENDER_EXPERT, "")) ? 1 : 0;
        conversation.defaultDrawable = R.drawable.ease_default_avatar;
        // The title falls back in turn: group name, then patient name, then the name attribute;
        // with only a name attribute set, the title is that name.
        String title = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_GROUPNAME, "");
        if (StringUtils.isEmpty(title)) {
            title = StringUtils.isEmpty(conversation.patientName) ? last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_NAME, "") : conversation.patientName;
        }
        conversation.title = title;
        return conversation;
    }

    /** A session's row; null for sessions of a type the tab does not list. */
    private static Conversation toConversation(SessionAndMember sessionAndMember) {
        SessionAndMember.Session session = sessionAndMember.getSession();
        SessionAndMember.SessionMember member = sessionAndMember.getSessionMember();
        // Any null among the session, the member or the session type gives no row.
        Conversation.ConversationType type = session == null || member == null || session.getSessionType() == null
                ? null : Conversation.ConversationType.valueOf(session.getSessionType());
        if (type == null) {
            return null;
        }
        Conversation conversation = new Conversation();
        conversation.type = type;
        conversation.sessionAndMember = sessionAndMember;
        // Session rows have no emConversation; they keep the session in sessionAndMember instead.
        conversation.title = member.getSessionName();
        conversation.unReadmsgCount = member.getUnRead();
        conversation.defaultDrawable = R.drawable.icon_sys;
        // the last message is a session message: its first article's text
        try {
            // Expects an "articles" array and reads its first item; a missing or empty array, bad
            // JSON, or a null message all end in the catch with empty content.
            JSONObject article = new JSONObject(session.getLastTalkMess()).getJSONArray("articles").getJSONObject(0);
            // content wins, then title, then an empty string.
            conversation.content = article.optString("content", article.optString("title"));
        } catch (JSONException | NullPointerException e) {
            conversation.content = "";
        }
        try {
            // A null or badly formatted time gives 0; the format is built per call, so no instance
            // is shared across threads.
            conversation.msgTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(session.getLastTalkTime()).getTime();
        } catch (ParseException | NullPointerException e) {
            conversation.msgTime = 0;
        }
        return conversation;
    }

    /**
     * The row type for a busType; null for chats the tab does not list.
     */
    private static Conversation.ConversationType typeOf(String busType) {
        // busType comes from getStringAttribute with an empty default, so the switch never meets
        // null, which would throw.
        switch (busType) {
            case MessageExtKey.BUSTYPE_Consultation:
                return Conversation.ConversationType.CONSULTATION;
            case MessageExtKey.BUSTYPE_INQUIRE:
                return Conversation.ConversationType.INQUIRE;
            case MessageExtKey.BUSTYPE_EPRESCRIB:
                return Conversation.ConversationType.ERPESCRIB;
            case MessageExtKey.BUSTYPE_FollowUp:
                return Conversation.ConversationType.CHATFOLLOWUP;
            case MessageExtKey.BUSTYPE_EXPERT:
                return Conversation.ConversationType.EXPERT;
            case MessageExtKey.BUSTYPE_GroupChat:
                return Conversation.ConversationType.GROUPCHAT;
            case MessageExtKey.BUSTYPE_Talk:
                return Conversation.ConversationType.TALK;
            case MessageExtKey.BUSTYPE_NETCLINIC:
                return Conversation.ConversationType.NETCLINIC;
            case MessageExtKey.BUSTYPE_CONSULTATION_YJ:
                return Conversation.ConversationType.CONSULTATIONYJ;
            default:
                // Any other value, the empty string included, gives null and leaves the chat off
                // the tab.
                return null;
        }
    }

    public void setOnGetConversationList(OnGetConversationList onGetConversationList) {
        // Setters replace any previous listener; a null listener is skipped when results are sent.
        this.onGetConversationList = onGetConversationList;
    }

    public void clearOnGetConversationList() {
        onGetConversationList = null;
    }

    public void setOnMessageRefresh(OnMessageRefresh onMessageRefresh) {
        this.onMessageRefresh = onMessageRefresh;
    }

    public void setOnTalkMessageGet(OnTalkMessageGet onTalkMessageGet) {
        this.onTalkMessageGet = onTalkMessageGet;
    }

    public void setOnGetGroupChatIdsListener(OnGetGroupChatIdsListener onGetGroupChatIdsListener) {
        this.onGetGroupChatIdsListener = onGetGroupChatIdsListener;
    }

    public interface OnGetConversationList {
        /**
         * Gets the merged, sorted rows as a new list on every rebuild.
         */
        void onGetConversationList(List<Conversation> conversationList);
    }

    public interface OnMessageRefresh {
        /**
         * @param unreadCount unread messages over all listed chats
         */
        void onLoadMessage(int unreadCount);
    }

    public interface OnTalkMessageGet {
        /**
         * Receives the ids of every talk folded into the single TALK row.
         */
        void onTalkMessageGet(ArrayList<String> groupId);
    }

    public interface OnGetGroupChatIdsListener {
        /**
         * Receives the ids of every group chat folded into the single GROUPCHAT row.
         */
        void onGetGroupChatIds(ArrayList<String> groupIds);
    }
}
