/*
 * A lazily created singleton that describes the device for requests: its puid, OS version, maker,
 * model and language.
 */
package com.solraren.sdk.config;

import android.content.Context;
import android.os.Build;

import com.valderia.core.utils.device.Puid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device as requests describe it.
 */
public class DeviceConfigManager {

    private DeviceConfigManager() {
    }

    public static DeviceConfigManager getInstance() {
        return Instance.instance;
    }

    public JSONObject getCommonDeviceInfoParamJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("puid", Puid.getPuid(context));
        json.put("system", "android");
        json.put("system_vn", Build.VERSION.RELEASE);
        json.put("brand", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        // Language and country are joined by a dash, e.g. "en-US"; a locale with no country gives
        // "en-".
        json.put("language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
        return json;
    }

    /**
     * The holder class is loaded on the first getInstance, which creates the single instance.
     */
    private static class Instance {
        static DeviceConfigManager instance = new DeviceConfigManager();
    }
}
