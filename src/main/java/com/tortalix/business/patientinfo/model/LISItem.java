/*
 * Read-only result row of six text fields: code, name, result, unit, flag and refer. Results and
 * flags reach the caller unparsed and read null when unset.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 检验项目结果
 */
public class LISItem {
    private String code;
    private String name;
    private String result;
    private String unit;
    private String flag;
    private String refer;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    public String getUnit() {
        return unit;
    }

    public String getFlag() {
        return flag;
    }

    public String getRefer() {
        return refer;
    }
}
