package com.syteza.ngaridoctor;

/**
 * Preference names of the update check: the update last offered, and whether the user agreement
 * was accepted at first start.
 */
public class Constants {
    public static final String UPDATE_CONFIG = "ngr_update";
    public static final String UPDATE_TYPE = "update_type";
    public static final String FROM = "ngr_first_login";
    public static final String FIRSTLOGINTAG = "first_login";
}
