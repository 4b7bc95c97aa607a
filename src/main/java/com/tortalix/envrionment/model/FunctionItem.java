/*
 * Function entry whose identity is its code alone.
 */
package com.tortalix.envrionment.model;

import android.text.TextUtils;

/**
 * 功能权限项, 以功能代码区分
 */
public class FunctionItem {

    /**
     * 功能代码
     */
    private String code;

    /**
     * 功能名称
     */
    private String name;

    public FunctionItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored, so two items with the same code but different names are equal; two
        // null codes are also equal through TextUtils.equals.
        return o instanceof FunctionItem && TextUtils.equals(code, ((FunctionItem) o).code);
    }

    @Override
    public int hashCode() {
        // Hashes the code only, in line with equals, so hash-based collections find items by code.
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return "FunctionItem{code=" + code + ", name=" + name + '}';
    }
}
