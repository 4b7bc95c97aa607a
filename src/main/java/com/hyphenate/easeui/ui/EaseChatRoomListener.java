package com.hyphenate.easeui.ui;

import com.hyphenate.EMChatRoomChangeListener;

/**
 * Base of the chat screen's chat-room listener.
 */
public abstract class EaseChatRoomListener implements EMChatRoomChangeListener {
}
