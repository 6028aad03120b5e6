// Stand-in for the ByteDance AppLog SDK (com.bytedance.applog.AppLog): keeps the config, the user's
// unique id and every event, so tests and the example can read them back; sends nothing.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {

    /** One event as sent. */
    public static final class Event {
        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> events = new CopyOnWriteArrayList<>();
    private static volatile InitConfig config;
    private static volatile String userUniqueId;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String name, JSONObject params) {
        events.add(new Event(name, params));
    }

    public static InitConfig getInitConfig() {
        return config;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static List<Event> getEvents() {
        return events;
    }
}
