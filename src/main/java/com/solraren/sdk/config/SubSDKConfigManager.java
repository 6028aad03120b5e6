package com.solraren.sdk.config;

import android.content.Context;
import android.content.res.Resources;

import com.solraren.sdk.R;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK config the game ships: res/raw/solraren_sdk_config.json, one JSON object of keys such as
 * game_id, distributor and the ids of the SDKs it starts. Read once, on first use with a context.
 */
public class SubSDKConfigManager {
    /**
     * The SDK build, as the request headers name it.
     */
    private static final String SDK_VERSION = "20251015_1431";

    private JSONObject config;
    private String originConfig;

    private SubSDKConfigManager() {
    }

    public static SubSDKConfigManager getInstance() {
        return Instance.instance;
    }

    private synchronized JSONObject getConfig(Context context) {
        if (config == null && context != null) {
            try {
                Resources resources = context.getResources();
                InputStream in = resources.openRawResource(R.raw.solraren_sdk_config);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                originConfig = new String(out.toByteArray(), StandardCharsets.UTF_8);
                config = new JSONObject(originConfig);
            } catch (Exception e) {
                LogUtil.e("read sdk config failed:" + e);
            }
        }
        return config;
    }

    /**
     * @return the value, or "" when the key is absent
     */
    public String getStringConfig(String key, Context context) {
        return getStringConfig(key, context, "");
    }

    public String getStringConfig(String key, Context context, String defaultValue) {
        JSONObject json = getConfig(context);
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue, Context context) {
        JSONObject json = getConfig(context);
        if (json == null) {
            return defaultValue;
        }
        return json.optBoolean(key, defaultValue);
    }

    /**
     * The store channel the game is published on, for example "GOOGLE_PLAY".
     */
    public String getFinalDistributor(Context context) {
        return getStringConfig("distributor", context);
    }

    /**
     * The config can be read and names the game.
     */
    public boolean isSDKConfigFileValidate(Context context) {
        JSONObject json = getConfig(context);
        return json != null && !StringUtil.isBlank(json.optString("game_id"));
    }

    /**
     * The config file as shipped, or "" when it cannot be read.
     */
    public String getOriginSDKInfoByJson(Context context) {
        getConfig(context);
        return originConfig == null ? "" : originConfig;
    }

    public JSONObject getSdkInfoParamJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sdk_version", SDK_VERSION);
        return json;
    }

    public JSONObject getPublishInfoJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("game_id", getStringConfig("game_id", context));
        json.put("distributor", getFinalDistributor(context));
        return json;
    }

    private static class Instance {
        static SubSDKConfigManager instance = new SubSDKConfigManager();
    }
}
