// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMGroupManager), which no registry serves.
// The chat server's groups live in this process: the app's server (its stand-in) creates them and
// sets their members, as the real server does through the chat server's API.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    /** The chat server's groups by id. */
    private static final Map<String, EMGroup> serverGroups = new LinkedHashMap<>();

    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    /** The chat server's messages of each group, by group id, which a member's conversation with it starts with. */
    private static final Map<String, List<EMMessage>> serverHistory = new LinkedHashMap<>();

    /** The chat server's side: a message that a member (his chat user) wrote in the group at that time. */
    public static synchronized void serverGroupMessage(String groupId, String from, String text, long time, Map<String, String> attributes) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setFrom(from);
        message.setTo(groupId);
        message.setMsgTime(time);
        message.setStatus(EMMessage.Status.SUCCESS);
        message.addBody(new EMTextMessageBody(text));
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            message.setAttribute(attribute.getKey(), attribute.getValue());
        }
        List<EMMessage> history = serverHistory.get(groupId);
        if (history == null) {
            history = new ArrayList<>();
            serverHistory.put(groupId, history);
        }
        history.add(message);
    }

    /** The group's messages on the chat server. */
    static synchronized List<EMMessage> serverHistory(String groupId) {
        List<EMMessage> history = serverHistory.get(groupId);
        return history == null ? new ArrayList<EMMessage>() : new ArrayList<>(history);
    }

    /** The chat server's side: creates a group, or renames it and sets its members. */
    public static synchronized void serverSetGroup(String groupId, String groupName, Collection<String> members) {
        serverGroups.put(groupId, new EMGroup(groupId, groupName, new ArrayList<>(members)));
    }

    /**
     * A group the current user has joined on the chat server, or one he has a group conversation
     * with; null for another.
     */
    public EMGroup getGroup(String groupId) {
        synchronized (EMGroupManager.class) {
            EMGroup group = serverGroups.get(groupId);
            if (group != null && group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
                return group;
            }
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get(groupId);
        if (conversation == null || conversation.getType() != EMConversation.EMConversationType.GroupChat) {
            return null;
        }
        return new EMGroup(groupId);
    }

    /** The groups the current user has joined on the chat server. */
    public List<EMGroup> getAllGroups() {
        List<EMGroup> joined = new ArrayList<>();
        synchronized (EMGroupManager.class) {
            for (EMGroup group : serverGroups.values()) {
                if (group.getMembers().contains(EMClient.getInstance().getCurrentUser())) {
                    joined.add(group);
                }
            }
        }
        return joined;
    }

    public void loadAllGroups() {
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }
}
