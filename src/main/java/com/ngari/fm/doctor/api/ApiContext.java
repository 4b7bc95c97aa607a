package com.ngari.fm.doctor.api;

import android.content.Context;

/**
 * Application context the FM module was initialised with.
 */
public class ApiContext {
    public static Context appContext;
}
