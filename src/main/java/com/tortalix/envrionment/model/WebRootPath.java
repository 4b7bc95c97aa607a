/*
 * Holds the web root as a URL string that starts at the app's asset folder and can be changed by
 * setPath.
 */
package com.tortalix.envrionment.model;

/**
 * Web根目录
 *
 */
public class WebRootPath {

    private static final String DEFAULT_ROOT_PATH = "file:///android_asset/";

    //路径（格式例如：file:///android_asset/）
    private String path;

    public WebRootPath() {
        this.path = DEFAULT_ROOT_PATH; // 初始值
    }

    public String getPath() {
        return path;
    }

    /**
     * Any string is accepted, including null.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
