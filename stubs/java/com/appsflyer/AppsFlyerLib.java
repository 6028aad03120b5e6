// Stand-in for the AppsFlyer Android SDK (com.appsflyer.AppsFlyerLib): keeps the dev key and every event
// logged, so tests and the example can read them back, and sends nothing. start() succeeds once a key
// is given; the conversion listener gets the install data a test registered (setInstallConversionData),
// and a failure when there is none.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    /** One event as logged. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final List<Event> events = new CopyOnWriteArrayList<>();
    private volatile String devKey;
    private volatile boolean started;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile Map<String, Object> installConversionData;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The install conversion data the next start() hands to the conversion listener. */
    public void setInstallConversionData(Map<String, Object> data) {
        installConversionData = data;
    }

    public List<Event> getLoggedEvents() {
        return events;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStarted() {
        return started;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        if (key == null || key.isEmpty()) {
            if (listener != null) {
                listener.onError(41, "No dev key");
            }
            return;
        }
        devKey = key;
        started = true;
        if (listener != null) {
            listener.onSuccess();
        }
        AppsFlyerConversionListener conversion = conversionListener;
        if (conversion != null) {
            Map<String, Object> data = installConversionData;
            if (data != null) {
                conversion.onConversionDataSuccess(new HashMap<>(data));
            } else {
                conversion.onConversionDataFail("no conversion data");
            }
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(new Event(eventName, values == null ? new HashMap<String, Object>() : new HashMap<>(values)));
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }
}
