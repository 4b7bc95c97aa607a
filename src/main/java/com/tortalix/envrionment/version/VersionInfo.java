/*
 * Holds remote version data: a version string, change notes and a package download URL, all
 * read-only.
 */
package com.tortalix.envrionment.version;

/**
 * 远程版本信息: 版本号、更新说明与安装包地址
 */
public class VersionInfo {

    private String version;
    private String modify;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getModify() {
        return modify;
    }

    public String getUrl() {
        return url;
    }
}
