/*
 * Receives XG push callbacks. Notification clicks and displays record the NRD_Notification
 * analytics event and pass a non-empty custom-content string to XgActionHandler, clicks through
 * handleAction and displays through handleNotification. Tag, register and unregister results are
 * only logged, with the error code appended when it is non-zero. Most callbacks return early on a
 * null context.
 */
package com.syteza.ngaridoctor.xg;

import android.content.Context;
import android.util.Log;

import com.android.sys.utils.Analytics;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XG 推送的接受类
 */
public class MessageReceiver extends XGPushBaseReceiver {


    @Override
    public void onSetTagResult(Context context, int error, String tagName) {
        if (context == null) {
            return;
        }
        // Error 0 logs the quoted tag name plus onSetTagResult; any other code is appended, so tag
        // vip failing with 2 logs "vip"onSetTagResult2.
        String text = "";
        if (error == 0) {
            text = "\"" + tagName + "\"" + "onSetTagResult";
        } else {
            text = "\"" + tagName + "\"" + "onSetTagResult" + error;
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    public void onDeleteTagResult(Context context, int error, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (error == 0) {
            text = "\"" + tagName + "\"" + "onDeleteTagResult";
        } else {
            text = "\"" + tagName + "\"" + "onDeleteTagResult" + error;
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 获取自定义key-value
        String text = "onTextMessage" + message.toString();
        String customContent = message.getCustomContent();
        LogUtils.d("Receive text message: " + text);
        // Text messages are only logged; custom content that fails to parse as JSON is printed and
        // ignored.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // Counted before the action type is checked, so type 2 clicks are counted too but return
        // before XgActionHandler runs.
        Analytics.onEvent(context, "NRD_Notification");
        String text = "";
        if(message.getActionType() == 0) {
            text = "onClickTagResult" + message;
        } else if(message.getActionType() == 2) {
            text = "onDeleteTagResult" + message;
            return;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Null or empty custom content skips the handler and only logs.
        if (customContent != null && customContent.length() != 0) {
            XgActionHandler.handleAction(context, customContent);
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }

        LogUtils.d("Receive notification: " + message.toString());
        Analytics.onEvent(context, "NRD_Notification");
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            // Displays use handleNotification instead of handleAction, so showing a notification
            // and clicking it reach different handler paths.
            XgActionHandler.handleNotification(context, customContent);
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        // A null result object returns before the error code is looked at.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "onRegisterResult";
            String deviceToken = message.getToken();
        } else {
            text = message + "onRegisterResult" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Same pattern as the tag results: a non-zero code is appended to the logged text.
        if (errorCode == 0) {
            text = "onUnregisterResult";
        } else {
            text = "onUnregisterResult" + errorCode;
        }
        Log.d("TPushReceiver", text);

    }

}
