// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a clicked notification.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushShowedResult {
    private final int actionType;

    XGPushClickedResult(String title, String content, String customContent, int actionType) {
        super(title, content, customContent);
        this.actionType = actionType;
    }

    /** 0 = opened, 2 = dismissed. */
    public int getActionType() {
        return actionType;
    }
}
