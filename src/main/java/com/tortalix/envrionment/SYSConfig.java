/*
 * Looks up system configuration entries by id and returns parts of each entry as non-null strings.
 * Entries come from a list saved through RuntimeInfoManager. configMap holds them by id and is
 * filled on first use, and simpleConfigMap holds each key's JSON parsed into a SimpleSystemConfig.
 * updateSystemConfigMap replaces the list, clears the parsed cache and saves the list, so later
 * reads see the new values. The public getters return "" for an empty key, an unknown key or a
 * null field.
 */
package com.tortalix.envrionment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortalix.envrionment.model.SimpleSystemConfig;
import com.tortalix.envrionment.model.SystemConfig;
import com.tortalix.lib.common.runtime_info.RuntimeInfoManager;
import com.tortalix.lib.common.util.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SYSConfig {

    /**
     * Plain HashMap from id to SystemConfig. It is read and written only inside this class's
     * synchronized methods.
     */
    private static final Map<String, SystemConfig> configMap = new HashMap<>();
    private static final ConcurrentHashMap<String, SimpleSystemConfig> simpleConfigMap = new ConcurrentHashMap<>();

    private static synchronized void cacheSystemConfigs(List<SystemConfig> newList) {
        configMap.clear();
        if (newList.size() == 0) {
            return;
        }
        for (SystemConfig sysConfig : newList) {
            // When an id appears twice, the entry later in the list is kept, because put
            // overwrites.
            configMap.put(sysConfig.getId(), sysConfig);
        }
    }

    @Nullable
    private static synchronized SimpleSystemConfig loadSimpleConfig(Context context, @NonNull String key) {
        SystemConfig systemConfig = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // A cached entry is returned even when it is a placeholder for a key that had no config,
        // so a missing key is not looked up again until updateSystemConfigMap clears this map.
        if (!simpleConfigMap.isEmpty() && simpleConfigMap.containsKey(key)) {
            return simpleConfigMap.get(key);
        }
        ensureConfigsLoaded(context);
        if (!configMap.isEmpty() && configMap.containsKey(key)) {
            systemConfig = configMap.get(key);
        }
        SimpleSystemConfig simple = null;
        if (systemConfig != null) {
            simple = JSON.parseIgnoreException(systemConfig.getJson(), SimpleSystemConfig.class);
        }
        // When the key is unknown or parseIgnoreException yields null, a SimpleSystemConfig built
        // from the key alone is cached and returned, so this method returns null only for an empty
        // or null key.
        if (simple == null) {
            simple = new SimpleSystemConfig(key);
        }
        simpleConfigMap.put(key, simple);
        return simple;
    }

    private static synchronized void ensureConfigsLoaded(Context context) {
        // A non-empty map counts as loaded. An empty saved list leaves the map empty, so every
        // later call reads RuntimeInfoManager again.
        if (!configMap.isEmpty()) {
            return;
        }
        List<SystemConfig> systemConfigList = RuntimeInfoManager.getList(context, SystemConfig.class, true);
        cacheSystemConfigs(systemConfigList);
    }

    public static void updateSystemConfigMap(Context context, @NonNull List<SystemConfig> newList) {
        cacheSystemConfigs(newList);
        // Cleared after the id map is replaced, so each key is parsed again from the new list on
        // its next read.
        simpleConfigMap.clear();
        RuntimeInfoManager.setList(context, newList, SystemConfig.class, true);
    }

    /**
     * Returns the entry's raw JSON straight from configMap, bypassing simpleConfigMap.
     */
    public static synchronized String getJson(Context context, @NonNull String key) {
        ensureConfigsLoaded(context);
        if (!configMap.isEmpty() && configMap.containsKey(key)) {
            SystemConfig systemConfig = configMap.get(key);
            if (systemConfig == null) {
                return "";
            } else {
                return nullToEmpty(systemConfig.getJson());
            }
        } else {
            return "";
        }
    }

    @NonNull
    public static String getConfig(Context context, @NonNull String key) {
        SimpleSystemConfig simpleSystemConfig = loadSimpleConfig(context, key);
        if (simpleSystemConfig == null) {
            return "";
        } else {
            return nullToEmpty(simpleSystemConfig.getConfig());
        }
    }

    @NonNull
    public static String getConfigValue(Context context, String key) {
        SimpleSystemConfig simpleSystemConfig = loadSimpleConfig(context, key);
        if (simpleSystemConfig == null) {
            return "";
        } else {
            return nullToEmpty(simpleSystemConfig.getConfigvalue());
        }
    }

    @NonNull
    public static String getConfigOrValue(Context context, @NonNull String key) {
        SimpleSystemConfig simpleSystemConfig = loadSimpleConfig(context, key);
        if (simpleSystemConfig == null) {
            // A config of "" is not null, so it is returned and configvalue is never consulted;
            // only a null config falls through. For example, config "" with configvalue "1" gives
            // "".
            return "";
        } else if (simpleSystemConfig.getConfig() != null) {
            return nullToEmpty(simpleSystemConfig.getConfig());
        } else if (simpleSystemConfig.getConfigvalue() != null) {
            return nullToEmpty(simpleSystemConfig.getConfigvalue());
        } else {
            return "";
        }
    }

    @NonNull
    public static String getExternalValue(Context context, String key) {
        SimpleSystemConfig simpleSystemConfig = loadSimpleConfig(context, key);
        if (simpleSystemConfig == null) {
            return "";
        } else {
            return nullToEmpty(simpleSystemConfig.getExternalvalue());
        }
    }

    private static String nullToEmpty(String emptyStr) {
        return emptyStr == null ? "" : emptyStr;
    }

    public interface Item {

        String CP01 = "CP01";
        String LIST01 = "LIST01";
        String LIST02 = "LIST02";
        String LIST03 = "LIST03";
        String LIST04 = "LIST04";
        String EMR01 = "EMR01";

        String BAXX01 = "BAXX01";
        String NMR04 = "NMR04";
        String NMR05 = "NMR05";
        String RIS02 = "RIS02";

        String SPE01 = "SPE01";

        String SYS04 = "SYS04";
        String SYS06 = "SYS06";
        String SYS09 = "SYS09";
        String SYS10 = "SYS10";
        String SYS11 = "SYS11";
        String SYS12 = "SYS12";
        String SYS20 = "SYS20";
        String SYS21 = "SYS21";
        String PHONE_FACE_RECOGNIZE = "PHONE_FACE_RECOGNIZE";
        String FACE_LOGIN = "FACE_LOGIN";
        String HP951 = "HP951";
        String HP424 = "HP424";
        String HP280 = "HP280";
        String HP295 = "HP295";
        String HP908 = "HP908";
        String HP15 = "HP15";
    }
}
