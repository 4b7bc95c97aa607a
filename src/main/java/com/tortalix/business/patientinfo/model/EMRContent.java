/*
 * Holds html plus config and deviceWidth. Only config and deviceWidth have setters, so a caller
 * can attach display settings and the screen width after html is filled; deviceWidth reads 0 until
 * set.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 病历内容, 附带显示配置与设备宽度后交给页面显示
 */
public class EMRContent {
    private String html;
    private String config;
    private int deviceWidth;

    public String getHtml() {
        return html;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }
}
