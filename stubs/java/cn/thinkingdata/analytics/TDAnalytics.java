// Stand-in for ThinkingData Android SDK (cn.thinkingdata.analytics.TDAnalytics): keeps every event,
// user operation and super property it is given so tests and the example can read them back; sends
// nothing.
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.thinkingdata.analytics.model.TDFirstEventModel;
import cn.thinkingdata.analytics.model.TDOverWritableEventModel;
import cn.thinkingdata.analytics.model.TDUpdatableEventModel;

public class TDAnalytics {

    public interface TDDynamicSuperPropertiesHandler {
        JSONObject getDynamicSuperProperties();
    }

    /** One call that reached ThinkingData: its kind ("track", "first", "userSet", ...), name and properties. */
    public static final class Record {
        public final String kind;
        public final String name;
        public final JSONObject properties;

        Record(String kind, String name, JSONObject properties) {
            this.kind = kind;
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return kind + ":" + name + " " + properties;
        }
    }

    /**
     * Kept in memory and never cleared by any method here, unlike ThinkingData's SDK, which queues
     * events and uploads them to its receiver.
     */
    private static final List<Record> records = new CopyOnWriteArrayList<>();
    private static TDConfig config;
    private static String accountId;
    private static JSONObject superProperties = new JSONObject();
    private static TDDynamicSuperPropertiesHandler dynamicHandler;

    /** Everything kept so far, oldest first. */
    public static List<Record> records() {
        return records;
    }

    public static TDConfig getConfig() {
        return config;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void init(TDConfig tdConfig) {
        config = tdConfig;
    }

    public static void login(String id) {
        accountId = id;
    }

    public static void logout() {
        accountId = null;
    }

    public static void track(String eventName, JSONObject properties) {
        records.add(new Record("track", eventName, withSuper(properties)));
    }

    public static void track(TDFirstEventModel model) {
        records.add(new Record("first:" + model.getFirstCheckId(), model.getEventName(), withSuper(model.getProperties())));
    }

    public static void track(TDUpdatableEventModel model) {
        records.add(new Record("updatable:" + model.getEventId(), model.getEventName(), withSuper(model.getProperties())));
    }

    public static void track(TDOverWritableEventModel model) {
        records.add(new Record("overwritable:" + model.getEventId(), model.getEventName(), withSuper(model.getProperties())));
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public static synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public static synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public static void setDynamicSuperProperties(TDDynamicSuperPropertiesHandler handler) {
        dynamicHandler = handler;
    }

    public static void userSet(JSONObject properties) {
        records.add(new Record("userSet", null, properties));
    }

    public static void userSetOnce(JSONObject properties) {
        records.add(new Record("userSetOnce", null, properties));
    }

    public static void userAdd(JSONObject properties) {
        records.add(new Record("userAdd", null, properties));
    }

    public static void userAppend(JSONObject properties) {
        records.add(new Record("userAppend", null, properties));
    }

    public static void userUniqAppend(JSONObject properties) {
        records.add(new Record("userUniqAppend", null, properties));
    }

    public static void userUnset(String... keys) {
        JSONObject json = new JSONObject();
        for (String key : keys) {
            try {
                json.put(key, 0);
            } catch (JSONException e) {
                // a key is a string
            }
        }
        records.add(new Record("userUnset", null, json));
    }

    public static void userDelete() {
        records.add(new Record("userDelete", null, new JSONObject()));
    }

    /**
     * An event here carries only super, dynamic and given properties, merged in that order so
     * later keys win. ThinkingData's SDK also adds its preset properties, such as #os, which
     * appear nowhere in these records.
     */
    private static synchronized JSONObject withSuper(JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicHandler != null) {
            merge(all, dynamicHandler.getDynamicSuperProperties());
        }
        merge(all, properties);
        return all;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.get(key));
            } catch (JSONException e) {
                // keys come from a JSONObject
            }
        }
    }
}
