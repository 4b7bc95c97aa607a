// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatRoom), which no registry serves: a chat room.
package com.hyphenate.chat;

public class EMChatRoom {
    private final String id;

    public EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
