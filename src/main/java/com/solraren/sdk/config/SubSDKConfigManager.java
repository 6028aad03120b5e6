package com.solraren.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK config of the game, as the core reads it: the &lt;meta-data&gt; of the manifest's
 * &lt;application&gt; (game_id, distributor and the ids of the SDKs it starts). This adds what the
 * SDK's own init needs: whether the config is usable, and the config and SDK info as JSON.
 */
public class SubSDKConfigManager extends SDKConfigManager {
    /**
     * The SDK build, as the request headers name it.
     */
    private static final String SDK_VERSION = "20251015_1431";

    private SubSDKConfigManager() {
    }

    public static SubSDKConfigManager getInstance() {
        return Instance.instance;
    }

    /**
     * The config can be read and names the game.
     */
    public boolean isSDKConfigFileValidate(Context context) {
        return !StringUtil.isBlank(getStringConfig("game_id", context));
    }

    /**
     * The config as a JSON object of its keys and values; "{}" when there is none.
     */
    public String getOriginSDKInfoByJson(Context context) {
        JSONObject json = new JSONObject();
        Bundle metaData = null;
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                metaData = null;
            }
        }
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                try {
                    json.put(key, String.valueOf(metaData.get(key)));
                } catch (JSONException e) {
                    // keys are strings
                }
            }
        }
        return json.toString();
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
