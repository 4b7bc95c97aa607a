// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMGroup), which no registry serves: a chat group.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private String owner;
    private final List<String> members = new ArrayList<>();

    public EMGroup(String groupId) {
        this.groupId = groupId;
    }

    EMGroup(String groupId, String groupName, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members.addAll(members);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The members' user names, as the chat server has them. */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    /** The owner is kept by the chat server; this stand-in knows none (null). */
    public String getOwner() {
        return owner;
    }
}
