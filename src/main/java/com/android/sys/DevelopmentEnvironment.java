/*
 * Each constant carries mutable settings: a host URL, a chat id prefix and an app key. Enum
 * constants exist once per process, so a setter call on one constant changes the values every
 * reader of that constant sees.
 */
package com.android.sys;

/**
 * 服务器环境(按构建渠道选择)。各环境默认指向本机，EnvironmentConfig 的设置可改指其它服务器；
 * 聊天账号前缀与 appKey 登录后由服务器配置填入。
 */
public enum DevelopmentEnvironment {
    Release, PreRelease, PreView, Operate, Test, DevTest, Develop,
    FEATURE1, FEATURE2, FEATURE3, FEATURE4, FEATURE5, Nnzhys, Zxyy, Zlys, ZlysPreRelease;

    /**
     * Ends with a slash, the same form setHostUrl stores.
     */
    private String hostUrl = "http://127.0.0.1:8080/";
    private String chatIdPrefix = "";
    /**
     * Stays null until sethxappKey is called.
     */
    private String hxappKey;

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl.endsWith("/") ? hostUrl : hostUrl + "/";
    }

    public String getChatIdPrefix() {
        return chatIdPrefix;
    }

    public void setChatIdPrefix(String chatIdPrefix) {
        this.chatIdPrefix = chatIdPrefix;
    }

    public String gethxappKey() {
        return hxappKey;
    }

    public void sethxappKey(String hxappKey) {
        this.hxappKey = hxappKey;
    }
}
