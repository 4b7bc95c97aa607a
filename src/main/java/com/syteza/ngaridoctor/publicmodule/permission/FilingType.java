package com.syteza.ngaridoctor.publicmodule.permission;

/**
 * Filing type of the examination business.
 */
public class FilingType {
    public static final int EXAMINE = 3;
}
