package com.ngari.fm.doctor.api;

/**
 * Result of a ToolManager call.
 */
public interface ToolCallback {
    void onSuccess(String result);

    void onFailure(String message);
}
