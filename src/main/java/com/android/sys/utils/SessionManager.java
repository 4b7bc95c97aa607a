package com.android.sys.utils;

import android.content.Context;

import com.android.sys.prefs.PrefsWriter;
import com.syteza.ngaridoctor.AppBootstrap;

/**
 * 启动时的会话检查：记录上次运行的版本与引导页是否已看过。
 */
public class SessionManager {

    private static final String FILE = "sys_session";
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 上次运行的版本号(首次运行为 null)，并记下本次的版本。
     */
    public String getStoredVersion() {
        String stored = PrefsWriter.getString(FILE, "version", null);
        PrefsWriter.put(FILE, "version", AppUtils.getVersionName());
        return stored;
    }

    /**
     * 清除保存的登录会话(AppSession 偏好文件)。
     */
    public void clearSession() {
        AppBootstrap.getInstance().getAppContext().getSharedPreferences("AppSession", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 清除请求缓存。
     */
    public void clearCache() {
        AppBootstrap.getInstance().getAppContext().getSharedPreferences("sys_request_cache", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 引导页是否已看过；第一次调用返回 false 并记为已看过。
     */
    public boolean isGuideShown(Context context) {
        boolean shown = PrefsWriter.getBoolean(FILE, "guide_shown", false);
        if (!shown) {
            PrefsWriter.put(FILE, "guide_shown", true);
        }
        return shown;
    }
}
