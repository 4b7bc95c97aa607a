package com.normeno.nemo;

/**
 * Per-doctor names of the video module, set at login.
 */
public class NemoConfig {
    public static String prefix;
    public static String userID;
}
