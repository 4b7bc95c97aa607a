package com.syteza.ngaridoctor.utils;

import android.Manifest;

/**
 * The permissions the app needs from its start: storage and phone state.
 */
public class Permissions {
    public static final String[] REQUIRED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
}
