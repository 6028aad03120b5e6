package com.valderia.ui.active_code;

import android.app.Activity;

import com.valderia.core.func.open_params.OnlineParams;

import org.json.JSONObject;

/**
 * Whether the CN mobile logins must verify the user first and then ask for an activation code:
 * switched on by "enable_active_code": 1 in the CN SDK params of the online config.
 */
public class ActiveCodeManager {
    private boolean needUserVerify;

    private static final class InstanceHolder {
        static final ActiveCodeManager instance = new ActiveCodeManager();
    }

    public static ActiveCodeManager getInstance() {
        return InstanceHolder.instance;
    }

    private ActiveCodeManager() {
    }

    /**
     * Reads the switch again from the online config.
     */
    public void init(Activity activity) {
        JSONObject cnSDKParamObject = OnlineParams.getInstance().getCnSDKParamObject();
        needUserVerify = cnSDKParamObject != null && cnSDKParamObject.optInt("enable_active_code", 0) == 1;
    }

    public boolean isNeedUserVerify() {
        return needUserVerify;
    }
}
