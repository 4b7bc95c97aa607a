// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: chat room event listener.
package com.hyphenate;

public interface EMChatRoomChangeListener {
    void onChatRoomDestroyed(String roomId, String roomName);

    void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant);

    void onMemberJoined(String roomId, String participant);

    void onMemberExited(String roomId, String roomName, String participant);

    void onAnnouncementChanged(String chatRoomId, String announcement);
}
