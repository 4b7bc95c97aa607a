/*
 * Holds only html text, read-only through its getter.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 第三方病历内容
 */
public class EMRContent_Third {
    private String html;

    public String getHtml() {
        return html;
    }
}
