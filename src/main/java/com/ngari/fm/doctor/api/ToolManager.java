/*
 * Keeps a single shared instance. updateCunXinConfig rejects an empty or null doctorId through
 * onFailure without storing anything. Otherwise it writes doctorId, organId, mobile and name into
 * FmApiConfig's static fields, which getWebUrl reads. It then reports doctorId back through
 * onSuccess, synchronously, before returning.
 */
package com.ngari.fm.doctor.api;

import com.ngari.fm.doctor.api.config.FmApiConfig;

/**
 * Keeps the doctor's account for the cardiac (FM) pages.
 */
public class ToolManager {
    private static final ToolManager INSTANCE = new ToolManager();

    public static ToolManager getInstance() {
        return INSTANCE;
    }

    public void updateCunXinConfig(String doctorId, Integer organId, String mobile, String name, String deptId, String deptName, String title, ToolCallback callback) {
        if (doctorId == null || doctorId.length() == 0) {
            callback.onFailure("doctorId is empty");
            return;
        }
        FmApiConfig.doctorId = doctorId;
        FmApiConfig.organId = organId;
        FmApiConfig.mobile = mobile;
        FmApiConfig.name = name;
        callback.onSuccess(doctorId);
    }
}
