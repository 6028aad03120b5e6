package com.valderia.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK configuration packaged with the app: the &lt;meta-data&gt; entries of the manifest's
 * &lt;application&gt;, read by key (game_id, analyze_host, attribute_host, distributor ...).
 */
public class SDKConfigManager {

    private static class Instance {
        static final SDKConfigManager instance = new SDKConfigManager();
    }

    public static SDKConfigManager getInstance() {
        return Instance.instance;
    }

    protected SDKConfigManager() {
    }

    private Bundle getConfig(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The configured value as text, or null when the key is absent.
     */
    public String getStringConfig(String key, Context context) {
        return getStringConfig(key, context, null);
    }

    public String getStringConfig(String key, Context context, String defaultValue) {
        Bundle config = getConfig(context);
        if (config == null || key == null || !config.containsKey(key)) {
            return defaultValue;
        }
        Object value = config.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue, Context context) {
        String value = getStringConfig(key, context, null);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    /**
     * The channel the package is published on ("distributor"); "" when not configured.
     */
    public String getFinalDistributor(Context context) {
        return getStringConfig("distributor", context, "");
    }
}
