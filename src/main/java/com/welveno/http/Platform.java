package com.welveno.http;

/**
 * The platform the HTTP client runs on.
 */
public enum Platform {
    Android, Java;

    private static final Platform CURRENT = "Dalvik".equals(System.getProperty("java.vm.name")) ? Android : Java;

    public static Platform get() {
        return CURRENT;
    }
}
