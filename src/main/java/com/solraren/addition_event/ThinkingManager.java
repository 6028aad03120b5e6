/*
 * Wraps the static TDAnalytics API in static methods that take plain Maps and turn them into
 * JSONObject. isSupportThinking decides availability by reading the thinking_appid and
 * thinking_serverUrl configs anew on each call and requiring both to be non-empty; most lifecycle,
 * property and event methods return early when it is false, while the user-profile methods call
 * TDAnalytics directly. All event sending funnels through sendCustomEvent, whose EventType picks
 * the TDAnalytics event model to track.
 */
package com.solraren.addition_event;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.model.TDFirstEventModel;
import cn.thinkingdata.analytics.model.TDOverWritableEventModel;
import cn.thinkingdata.analytics.model.TDUpdatableEventModel;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.text.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingManager {
    private static final String TAG = "ThinkingManager";
    /**
     * Selects the model built in sendCustomEvent: NORMAL is a plain track, ONCE a first-only
     * event, UPDATE an updatable event and WRITE an overwritable event, the last three keyed by
     * checkId.
     */
    public enum EventType {
        NORMAL,ONCE,UPDATE,WRITE
    }

    public static void clearStaticGlobalProperties() {
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.clearSuperProperties();
    }

    /**
     * Copies the current super properties into a new map one key at a time; returns null when
     * unsupported and an empty map when none are set. A key whose value cannot be read is skipped
     * rather than failing the whole copy.
     */
    public static Map<String,Object> getStaticGlobalProperties(){
        if (!isSupportThinking()) {
            return null;
        }
        Map<String,Object> result = new HashMap<>();
        JSONObject imsi = TDAnalytics.getSuperProperties();
        if (null != imsi && imsi.length() > 0) {
            Iterator<String> keys = imsi.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    result.put(key, imsi.get(key));
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return result;
    }

    private static String getThinkingAppId(){
        return SDKConfigManager.getInstance().getStringConfig("thinking_appid", ApplicationContextHolder.get());
    }

    private static String getThinkingServerUrl(){
        return SDKConfigManager.getInstance().getStringConfig("thinking_serverUrl", ApplicationContextHolder.get());
    }

    /**
     * Builds the TDConfig from the same two config values isSupportThinking has just checked, so
     * both are non-empty here.
     */
    public static void initSDK(Context context){
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.init(TDConfig.getInstance(context,getThinkingAppId(),getThinkingServerUrl()));
    }

    public static boolean isSupportThinking(){
        return !TextUtils.isEmpty(getThinkingAppId()) && !TextUtils.isEmpty(getThinkingServerUrl());
    }

    public static void logout(){
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.logout();
    }

    public static void removeStaticGlobalProperty(String propertyName) {
        TDAnalytics.unsetSuperProperty(propertyName);
    }

    /**
     * Null or empty properties reach TDAnalytics as a null JSONObject, not an empty one. A value
     * JSONObject.put rejects, such as a NaN double, is dropped and the remaining properties are
     * still sent.
     */
    private static void sendCustomEvent(String event, Map<String,Object> properties, String checkId, EventType eventType){
        if (!isSupportThinking()) {
            return;
        }
        JSONObject imsi = null;
        if (null != properties && properties.size() > 0) {
            imsi = new JSONObject();
            Set<String> keys = properties.keySet();
            for (String key : keys) {
                try {
                    imsi.put(key, properties.get(key));
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }
        if(eventType == EventType.NORMAL){
            TDAnalytics.track(event, imsi);
        } else if(eventType == EventType.ONCE){
            TDFirstEventModel targetFirstEvent = new TDFirstEventModel(event, imsi);
            // A null checkId leaves the first-check id unset on the model.
            if(null != checkId){
                targetFirstEvent.setFirstCheckId(checkId);
            }
            TDAnalytics.track(targetFirstEvent);
        } else if(eventType == EventType.UPDATE){
            // UPDATE and WRITE pass checkId straight to the model constructor, null included.
            TDUpdatableEventModel UpdateEvent = new TDUpdatableEventModel(event,imsi,checkId);
            TDAnalytics.track(UpdateEvent);
        } else if(eventType == EventType.WRITE){
            TDOverWritableEventModel UpdateEvent = new TDOverWritableEventModel(event,imsi,checkId);
            TDAnalytics.track(UpdateEvent);
        }
    }

    public static void sendNormalCustomEvent(String event,Map<String,Object> properties){
        sendCustomEvent(event,properties,null,EventType.NORMAL);
    }

    public static void sendOnceCustomEvent(String event,Map<String,Object> properties, String checkId){
        sendCustomEvent(event,properties,checkId,EventType.ONCE);
    }

    public static void sendUpdateEnableCustomEvent(String event,Map<String,Object> properties,String checkId){
        sendCustomEvent(event,properties,checkId,EventType.UPDATE);
    }

    public static void sendWriteEnableCustomEvent(String event,Map<String,Object> properties,String checkId){
        sendCustomEvent(event,properties,checkId,EventType.WRITE);
    }

    public static void setDynamicGlobalProperties(final Map<String, Object> properties) {
        // The handler converts the captured map each time TDAnalytics asks for dynamic properties,
        // not once at registration.
        TDAnalytics.setDynamicSuperProperties(new TDAnalytics.TDDynamicSuperPropertiesHandler() {

            @Override
            public JSONObject getDynamicSuperProperties() {
                return JsonUtil.mapToJson(properties);
            }
        });
    }

    /**
     * Logs in with saveId, then installs a dynamic super property carrying the same saveId so
     * later events are tagged with it.
     */
    public static void setLoginAccountId(String saveId){
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.login(saveId);
        Map<String,Object> temp = new HashMap<>();
        temp.put("saveId",saveId);
        setDynamicGlobalProperties(temp);
    }

    public static void setStaticGlobalProperties(Map<String, Object> properties) {
        if (!isSupportThinking()) {
            return;
        }
        TDAnalytics.setSuperProperties(JsonUtil.mapToJson(properties));
    }

    /**
     * The user-profile methods convert the map with JsonUtil and pass it straight to the matching
     * TDAnalytics call.
     */
    public static void userAdd(Map<String,Object> properties){
        TDAnalytics.userAdd(JsonUtil.mapToJson(properties));
    }

    public static void userAppend(Map<String,Object> properties){
        TDAnalytics.userAppend(JsonUtil.mapToJson(properties));
    }

    public static void userDelete(){
        TDAnalytics.userDelete();
    }

    public static void userSet(Map<String,Object> properties){
        TDAnalytics.userSet(JsonUtil.mapToJson(properties));
    }

    public static void userSetOnce(Map<String,Object> properties){
        TDAnalytics.userSetOnce(JsonUtil.mapToJson(properties));
    }

    public static void userUniqAppend(Map<String,Object> properties){
        TDAnalytics.userUniqAppend(JsonUtil.mapToJson(properties));
    }

    public static void userUnset(String[] propertiesKey){
        TDAnalytics.userUnset(propertiesKey);
    }

}
