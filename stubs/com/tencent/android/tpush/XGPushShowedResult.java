// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a shown notification.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    final String title;
    final String content;
    final String customContent;

    XGPushShowedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "{title:" + title + ", content:" + content + ", custom:" + customContent + "}";
    }
}
