/*
 * Holds one process-wide flag that init reads from the online params JSON. Each init first resets
 * the flag to false, so blank text, unparsable text or a missing "open_params" object all leave it
 * off. Only the JSON text decides the flag; the context is not read.
 */
package com.solraren.sdk.active_code;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONObject;

/**
 * Whether new accounts need an activation code, from the online params
 * (open_params.activate_code: a non-blank value turns it on).
 */
public class ActiveCodeManager {
    private static final ActiveCodeManager instance = new ActiveCodeManager();

    private boolean enable;

    private ActiveCodeManager() {
    }

    public static ActiveCodeManager getInstance() {
        return instance;
    }

    public void init(String onlineParamJson, Context context) {
        enable = false;
        if (StringUtil.isBlank(onlineParamJson)) {
            return;
        }
        try {
            JSONObject openParams = new JSONObject(onlineParamJson).optJSONObject("open_params");
            // For example, {"open_params":{"activate_code":"x"}} turns the flag on, while an
            // absent key, an empty value or an all-space value leaves it off.
            enable = openParams != null && !StringUtil.isBlank(openParams.optString("activate_code"));
        } catch (Exception e) {
            LogUtil.e("ActiveCodeManager init error:" + e);
        }
        LogUtil.d("ActiveCodeManager enable:" + enable);
    }
}
