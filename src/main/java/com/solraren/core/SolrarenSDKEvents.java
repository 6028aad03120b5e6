/*
 * Static helpers that turn game and SDK events into a name plus a parameter map. Every custom
 * event passes through logCustomEvent. It copies the parameters, writes a debug log and reports to
 * JMData, and it also reports to OnEventManager when an application context is available. SDK info
 * and error events use withModule to add the module and function names, and they never reach
 * OnEventManager. copy builds a fresh HashMap on each call, so these methods never change a
 * caller's map, and null params become an empty map.
 */
package com.solraren.core;

import android.content.Context;

import com.solraren.addition_event.OnEventManager;
import com.solraren.core.info.SolrarenSDKError;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's analytics. A custom event goes to JMData and, through OnEventManager, to the HM backend
 * and the AppsFlyer, Facebook and Firebase events it maps to. SDK info and error events go to JMData
 * only, with the module that logged them.
 */
public class SolrarenSDKEvents {

    /**
     * Private constructor; the class only offers static methods.
     */
    private SolrarenSDKEvents() {
    }

    public static void logCustomEvent(String eventName, Map<String, ?> params) {
        // The two-argument form always sends to the HM backend as well.
        logCustomEvent(eventName, params, true);
    }

    /**
     * @param sendHm whether the event also goes to the HM backend
     */
    public static void logCustomEvent(String eventName, Map<String, ?> params, boolean sendHm) {
        Map<String, Object> values = copy(params);
        LogUtil.d("logCustomEvent:" + eventName + " " + values);
        JMData.onEvent(eventName, values);
        // When the holder returns null, the event still reaches JMData but skips OnEventManager,
        // and with it the HM backend.
        Context context = ApplicationContextHolder.get();
        if (context != null) {
            // OnEventManager gets its own second copy rather than values, so whatever it does to
            // its map cannot change what JMData received.
            OnEventManager.getInstance().logEvent(context, eventName, copy(params), sendHm);
        }
    }

    /**
     * The level, skin and ad helpers each send a one-key map; for example, logSkipLevel("3") sends
     * skip_level with {level_id=3}.
     */
    public static void logSkipLevel(String levelID) {
        logCustomEvent("skip_level", single("level_id", levelID));
    }

    public static void logFinishLevel(String levelID) {
        logCustomEvent("finish_level", single("level_id", levelID));
    }

    public static void logUnlockLevel(String levelID) {
        logCustomEvent("unlock_level", single("level_id", levelID));
    }

    public static void logStartLevel(String levelID) {
        logCustomEvent("start_level", single("level_id", levelID));
    }

    public static void logSkinUsed(String skinName) {
        logCustomEvent("skin_used", single("skin_name", skinName));
    }

    public static void logAdEntrancePresent(String adName) {
        logCustomEvent("ad_entrance_present", single("ad_name", adName));
    }

    public static void logPlayerInfo(String partitionID, String partitionName, int level, String roleID, String roleName) {
        Map<String, Object> params = new HashMap<>();
        params.put("partition_id", partitionID);
        params.put("partition_name", partitionName);
        // level is boxed to Integer; null strings go in as null values, which HashMap accepts.
        params.put("level", level);
        params.put("role_id", roleID);
        params.put("role_name", roleName);
        logCustomEvent("player_info", params);
    }

    public static void logPlayerInfo(Context context, String roleID, String roleName, int level, String serverID,
                                     String serverName, Map<String, Object> otherInfo) {
        // Starts from a copy of otherInfo, so the five fixed keys overwrite any entries of the
        // same name. The context parameter is not used, because logCustomEvent fetches the
        // application context again.
        Map<String, Object> params = copy(otherInfo);
        params.put("partition_id", serverID);
        params.put("partition_name", serverName);
        params.put("level", level);
        params.put("role_id", roleID);
        params.put("role_name", roleName);
        logCustomEvent("player_info", params);
    }

    public static void logSDKInfo(String eventName, SolrarenSDKModuleInfo moduleInfo) {
        // Passes null params, which copy turns into an empty map.
        logSDKInfo(eventName, null, moduleInfo);
    }

    public static void logSDKInfo(String eventName, Map<String, ?> params, SolrarenSDKModuleInfo moduleInfo) {
        Map<String, Object> values = withModule(params, moduleInfo);
        LogUtil.d("logSDKInfo:" + eventName + " " + values);
        JMData.onEvent(eventName, values);
    }

    public static void logSDKError(String eventName, Map<String, ?> params, SolrarenSDKError error, SolrarenSDKModuleInfo moduleInfo) {
        Map<String, Object> values = withModule(params, moduleInfo);
        // A null error logs just the params and module keys. Otherwise the five error fields are
        // added after withModule, so they override any params of the same name.
        if (error != null) {
            values.put("errorDomain", error.getErrorDomain());
            values.put("domainCode", error.getDomainCode());
            values.put("domainMessage", error.getDomainMessage());
            values.put("clientCode", error.getClientCode());
            values.put("clientMessage", error.getClientMessage());
        }
        // Logged at error level, unlike the debug log of the other paths.
        LogUtil.e("logSDKError:" + eventName + " " + values);
        JMData.onEvent(eventName, values);
    }

    private static Map<String, Object> withModule(Map<String, ?> params, SolrarenSDKModuleInfo moduleInfo) {
        Map<String, Object> values = copy(params);
        // moduleInfo's names overwrite any module or function key already in params.
        if (moduleInfo != null) {
            values.put("module", moduleInfo.getModuleName());
            values.put("function", moduleInfo.getFunctionName());
        }
        return values;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static Map<String, Object> copy(Map<String, ?> params) {
        Map<String, Object> values = new HashMap<>();
        if (params != null) {
            values.putAll(params);
        }
        return values;
    }
}
