// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: base of the
// app's push receiver. It reads the feedback broadcasts (the form the app's JPush receiver also sends).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int FEEDBACK_CLICKED = 4;
    static final int FEEDBACK_SHOWED = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the feedback broadcast is read here, so this stub never calls onRegisterResult,
        // onTextMessage or the tag callbacks, while the XG SDK's receiver calls them for its other
        // broadcasts.
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        int feedback = intent.getIntExtra("TPUSH.FEEDBACK", 0);
        if (feedback == FEEDBACK_CLICKED) {
            onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom, intent.getIntExtra("action", 0)));
        } else if (feedback == FEEDBACK_SHOWED) {
            onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
