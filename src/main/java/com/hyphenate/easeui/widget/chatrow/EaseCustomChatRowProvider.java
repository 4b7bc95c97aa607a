package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Lets a chat screen show some messages with its own rows.
 */
public interface EaseCustomChatRowProvider {
    /**
     * The row for this message, or null to use the built-in one.
     */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
