// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatRoomManager), which no registry serves.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> joined = new HashMap<>();
    private final List<EMChatRoomChangeListener> listeners = new ArrayList<>();

    /**
     * Succeeds at once without a server. The Hyphenate SDK joins through its server and may call
     * onError.
     */
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        EMChatRoom room = new EMChatRoom(roomId);
        joined.put(roomId, room);
        callback.onSuccess(room);
    }

    public void leaveChatRoom(String roomId) {
        joined.remove(roomId);
    }

    public EMChatRoom getChatRoom(String roomId) {
        return joined.get(roomId);
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }
}
