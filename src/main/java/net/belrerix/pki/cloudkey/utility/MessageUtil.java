/*
 * Posts errors to an Android Handler. The ErrorMessage travels in the Message's Bundle under
 * "param1", and its local code becomes Message.what.
 */
package net.belrerix.pki.cloudkey.utility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 消息处理工具类。用于通过Handler传递消息
 *
 */
public final class MessageUtil {

    /**
     * obtainMessage takes a pooled Message already targeted at this handler. A null params bundle
     * is accepted and leaves the data empty.
     */
    private static void sendWhatMessage(int whatValue, Handler handler, Bundle params) {
        if (handler == null) return;

        Message message = handler.obtainMessage();
        message.what = whatValue;
        message.setData(params);

        handler.sendMessage(message);
    }

    /**
     * 向Handler发送错误消息
     *
     * @param handler 目标Handler
     * @param error   错误对象.此对象的 {@link ErrorMessage#getLocalCode()} 将作为消息的what值
     */
    public static void sendErrorMessage(Handler handler, ErrorMessage error) {
        if (handler == null) return;

        Bundle messageData = null;
        // A null error sends what 0 with no data. A non-null error whose localCode is null throws
        // on unboxing.
        int errorCode = 0;
        if (error != null) {
            messageData = new Bundle();
            messageData.putSerializable("param1", error);
            errorCode = error.getLocalCode();
        }
        sendWhatMessage(errorCode, handler, messageData);
    }

}
