// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatManager), which no registry serves.
// Keeps the conversations of each user in memory and hands posted messages to the listeners.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    /** The conversations of the logged-in user, by conversation id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }

    public void loadAllConversations() {
        getAllConversations();
    }

    /**
     * The conversation with this id; for a group the user has joined, one is started if none is
     * kept yet, with the group's messages that the chat server keeps.
     */
    public synchronized EMConversation getConversation(String id) {
        EMConversation conversation = getAllConversations().get(id);
        if (conversation == null && id != null && EMClient.getInstance().groupManager().getGroup(id) != null) {
            conversation = start(id, EMConversation.EMConversationType.GroupChat);
        }
        return conversation;
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = getAllConversations().get(id);
        if (conversation == null && createIfNotExists) {
            conversation = start(id, type);
        }
        return conversation;
    }

    /** A new conversation; one with a group the user has joined starts with the group's messages that the chat server keeps. */
    private EMConversation start(String id, EMConversation.EMConversationType type) {
        EMConversation conversation = new EMConversation(id, type);
        if (type == EMConversation.EMConversationType.GroupChat && EMClient.getInstance().groupManager().getGroup(id) != null) {
            for (EMMessage message : EMGroupManager.serverHistory(id)) {
                conversation.insertMessage(message);
            }
        }
        getAllConversations().put(id, conversation);
        return conversation;
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        return getAllConversations().remove(id) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Sends a message from the current user: it counts as delivered and, unless it is a command
     * message, is stored in its conversation.
     */
    public void sendMessage(EMMessage message) {
        message.setFrom(EMClient.getInstance().getCurrentUser());
        message.setDirection(EMMessage.Direct.SEND);
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.getType() != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    /** Stores a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        conversationOf(message).insertMessage(message);
    }

    /** Removes a sent message from its conversation. */
    public void recallMessage(EMMessage message) throws HyphenateException {
        EMConversation conversation = getConversation(message.conversationId());
        if (conversation == null || conversation.getMessage(message.getMsgId()) == null) {
            throw new HyphenateException(EMError.MESSAGE_NOT_FOUND, "message not found: " + message.getMsgId());
        }
        conversation.removeMessage(message.getMsgId());
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Entry for the chat server's side (a test or the server stand-in): stores messages that arrive
     * for the current user and hands them to the registered listeners, command messages apart.
     */
    public void receiveMessages(List<EMMessage> messages) {
        List<EMMessage> received = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        for (EMMessage message : messages) {
            message.setDirection(EMMessage.Direct.RECEIVE);
            if (message.getType() == EMMessage.Type.CMD) {
                commands.add(message);
            } else {
                message.setUnread(true);
                saveMessage(message);
                received.add(message);
            }
        }
        for (EMMessageListener listener : new ArrayList<>(listeners)) {
            if (!received.isEmpty()) {
                listener.onMessageReceived(received);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
        }
    }

    private EMConversation conversationOf(EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom
                ? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.Chat;
        return getConversation(message.conversationId(), type, true);
    }
}
