// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMGroupManager), which no registry serves.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    /** A group is known here when the current user has a group conversation with its id. */
    public EMGroup getGroup(String groupId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
        if (conversation == null || conversation.getType() != EMConversation.EMConversationType.GroupChat) {
            return null;
        }
        return new EMGroup(groupId);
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
