package com.syteza.ngaridoctor.utils;

import android.content.Context;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.BuildConfig;
import com.syteza.ngaridoctor.Config;

/**
 * The server environment of this build (its flavour), with the server address it talks to.
 * The system property {@link #SERVER_PROPERTY}, when set, points the app at another server, e.g.
 * one on this machine: -Dngr.server=http://127.0.0.1:8080/
 */
public class EnvironmentConfig {
    public static final String SERVER_PROPERTY = "ngr.server";

    public static DevelopmentEnvironment environment = forFlavor(BuildConfig.FLAVOR);

    static {
        applyServer();
    }

    private static DevelopmentEnvironment forFlavor(String flavor) {
        for (DevelopmentEnvironment env : DevelopmentEnvironment.values()) {
            if (env.name().equalsIgnoreCase(flavor)) {
                return env;
            }
        }
        return DevelopmentEnvironment.Release;
    }

    private static boolean applyServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtils.isEmpty(server)) {
            return false;
        }
        environment.setHostUrl(server);
        return true;
    }

    /** Takes up the server setting once more (it may have been set after this class loaded). */
    public static void init(Context context) {
        if (applyServer()) {
            Config.refreshHostUrls();
        }
    }
}
