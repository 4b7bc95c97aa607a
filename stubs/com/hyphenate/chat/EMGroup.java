// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMGroup), which no registry serves: a chat group.
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId;
    private String owner;

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** The owner is kept by the chat server; this stand-in knows none (null). */
    public String getOwner() {
        return owner;
    }
}
