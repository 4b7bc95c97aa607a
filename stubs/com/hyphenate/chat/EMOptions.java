// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMOptions), which no registry serves: client settings.
package com.hyphenate.chat;

public class EMOptions {
    private String appKey;
    private String miPushAppId;
    private String miPushAppKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setMipushConfig(String appId, String appKey) {
        this.miPushAppId = appId;
        this.miPushAppKey = appKey;
    }
}
