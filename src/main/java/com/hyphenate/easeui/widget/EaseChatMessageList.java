package com.hyphenate.easeui.widget;

import android.view.View;

import com.hyphenate.chat.EMMessage;

/**
 * Callbacks of the chat message list (the list itself is run by LoadMessageManager).
 */
public class EaseChatMessageList {

    public interface MessageListItemClickListener {
        void onResendClick(EMMessage message);

        /**
         * @return true when the click is handled, so the row does not act on it
         */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message, View view);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }
}
