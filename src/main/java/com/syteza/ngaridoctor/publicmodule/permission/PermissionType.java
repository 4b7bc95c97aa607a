package com.syteza.ngaridoctor.publicmodule.permission;

/**
 * Business types whose filing on the supervision platform is checked.
 */
public class PermissionType {
    public static final int FILING = 1;
    public static final int PRESCRIPTION = 2;
}
