/*
 * Read-only report with the text fields report_no, type, name, part, find, result, img_url and
 * viewUrl, plus the int img_mode. img_mode reads 0 when unset; the text fields read null.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 检查报告详情
 */
public class RISDetail {
    private String report_no;
    private String type;
    private String name;
    private String part;
    private String find;
    private String result;
    private int img_mode;
    private String img_url;
    private String viewUrl;

    public String getReport_no() {
        return report_no;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPart() {
        return part;
    }

    public String getFind() {
        return find;
    }

    public String getResult() {
        return result;
    }

    public int getImg_mode() {
        return img_mode;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getViewUrl() {
        return viewUrl;
    }
}
