// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMConversation), which no registry serves:
// the messages of one conversation, kept in memory in time order.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    public enum EMSearchDirection {UP, DOWN}

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    /**
     * Returns a copy of every kept message, whereas the Hyphenate SDK returns only those loaded
     * into memory, which loadMoreMsgFromDB adds to.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** Inserts a message at its time; a message with the same id is replaced. */
    public synchronized boolean insertMessage(EMMessage message) {
        removeMessage(message.getMsgId());
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            messages.remove(message);
        }
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.setUnread(false);
        }
    }

    /** Up to pageSize messages older than the one with startMsgId (the newest ones when it is empty). */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        // Pages the in-memory list and loads nothing, so getAllMessages is unchanged afterwards,
        // unlike in the SDK.
        int end = messages.size();
        EMMessage start = startMsgId == null || startMsgId.isEmpty() ? null : getMessage(startMsgId);
        if (start != null) {
            end = messages.indexOf(start);
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    /** Up to maxCount messages from timestamp on, older ones (UP) or newer ones (DOWN). */
    public synchronized List<EMMessage> searchMsgFromDB(long timestamp, int maxCount, EMSearchDirection direction) {
        List<EMMessage> result = new ArrayList<>();
        if (direction == EMSearchDirection.DOWN) {
            for (EMMessage message : messages) {
                if (message.getMsgTime() >= timestamp && result.size() < maxCount) {
                    result.add(message);
                }
            }
        } else {
            for (int i = messages.size() - 1; i >= 0 && result.size() < maxCount; i--) {
                if (messages.get(i).getMsgTime() <= timestamp) {
                    result.add(0, messages.get(i));
                }
            }
        }
        return result;
    }
}
