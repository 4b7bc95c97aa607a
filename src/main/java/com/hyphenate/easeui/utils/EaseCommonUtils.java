package com.hyphenate.easeui.utils;

import android.os.Environment;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * Small helpers of the chat screen.
 */
public class EaseCommonUtils {

    /**
     * Chat type 1 is a single chat, 2 a group, anything else a chat room.
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            return EMConversation.EMConversationType.ChatRoom;
        }
    }

    /**
     * A big expression goes out as a text holding its name, marked by two attributes.
     */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressioName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + expressioName + "]", toChatUsername);
        if (identityCode != null) {
            message.setAttribute("em_expression_id", identityCode);
        }
        message.setAttribute("em_is_big_expression", "true");
        return message;
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * For a tip with a quoted part such as 将群名称修改为“…”, the doctor is its subject when the name
     * appears before the opening quote; a name only inside the quotes does not count.
     */
    public static boolean isSameDoctor(String tip, String doctorName) {
        int quote = tip.indexOf('“');
        String subject = quote < 0 ? tip : tip.substring(0, quote);
        return subject.contains(doctorName);
    }
}
