/*
 * Keeps the key-value configuration the game passes at SDK init in one map, guarded by the
 * instance lock. It also builds the package part of request info from the package manager, plus
 * the game content version from that map. The role id is not stored here but set on, or removed
 * from, the shared request headers.
 */
package com.solraren.sdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game tells the SDK at init (SolrarenSDKConfiguration), its package and its current role.
 */
public class GameConfigManager {
    private final Map<String, String> map = new HashMap<>();

    private GameConfigManager() {
    }

    public static GameConfigManager getInstance() {
        return Instance.instance;
    }

    /**
     * Merges: keys already present are overwritten, others are kept, and a null configuration is
     * ignored.
     */
    public synchronized void parseSdkinitConfig(Map<String, String> configuration) {
        if (configuration != null) {
            map.putAll(configuration);
        }
    }

    /**
     * The game content version given at init, or "" before that.
     */
    public synchronized String getGameContentVersion() {
        String version = map.get("game_content_version");
        return version == null ? "" : version;
    }

    public synchronized Map<String, String> getMap() {
        // A copy, so callers cannot change the stored map and need no lock.
        return new HashMap<>(map);
    }

    /**
     * The game's user (role) id, sent with every request from now on.
     */
    public void setRoleId(Context context, String roleId) {
        // An id StringUtil counts as blank removes the header, so later requests carry no role id.
        if (!StringUtil.isBlank(roleId)) {
            HeaderManager.getInstance().putHeader("role-id", roleId);
        } else {
            HeaderManager.getInstance().removeHeader("role-id");
        }
    }

    public JSONObject getPackageInfoJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("package_name", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("version_code", info.versionCode);
            json.put("version_name", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // For an unknown package, version_code is 0 and version_name is left out.
            json.put("version_code", 0);
        }
        json.put("game_content_version", getGameContentVersion());
        return json;
    }

    private static class Instance {
        static GameConfigManager instance = new GameConfigManager();
    }
}
