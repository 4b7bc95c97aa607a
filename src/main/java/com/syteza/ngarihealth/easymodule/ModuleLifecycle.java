package com.syteza.ngarihealth.easymodule;

/**
 * A module of the app. AppEventBus calls each module as the app starts, comes to the foreground or
 * goes to the background, is restored, runs low on memory, and as the doctor logs in or out.
 */
public interface ModuleLifecycle {
    void onCreate();

    void onForeground();

    void onBackground();

    void onLowMemory();

    void onLogin();

    void onLogout();

    void onRestore();
}
