package com.ngari.fm.doctor.api;

import android.content.Context;

import com.ngari.fm.doctor.api.config.FmApiConfig;

/**
 * Entry of the cardiac (FM) module: keeps the application context and the environment.
 */
public class FMDoctorManager {

    public static void init(Context context, FMEnvironment environment) {
        ApiContext.appContext = context;
        FmApiConfig.environment = environment;
    }
}
