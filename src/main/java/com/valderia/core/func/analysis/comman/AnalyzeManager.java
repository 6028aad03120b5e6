package com.valderia.core.func.analysis.comman;

import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.func.analysis.db.StorageManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns analytics calls into events stamped with the server's time, keeps them through
 * StorageManager and uploads them through UploadManager. Events made before start wait in memory.
 */
public class AnalyzeManager {
    private static final AnalyzeManager INSTANCE = new AnalyzeManager();

    private final Map<String, String> globalParams = new ConcurrentHashMap<>();
    private final List<Event> pending = new ArrayList<>();
    private volatile boolean started;

    public static AnalyzeManager getInstance() {
        return INSTANCE;
    }

    /** Loads the stored events, fetches the server's time and uploads what waits. */
    public void start(Context context) {
        StorageManager.getInstance().init(context);
        UploadManager.getInstance().initServerTime(context);
        synchronized (pending) {
            started = true;
            if (!pending.isEmpty()) {
                StorageManager.getInstance().add(new ArrayList<>(pending));
                pending.clear();
            }
        }
        flush();
    }

    /** Params sent with every later event (a null value removes the key). */
    public void setGlobalParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() == null) {
                globalParams.remove(entry.getKey());
            } else {
                globalParams.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void onCustomEvent(String name, Map<String, Object> params) {
        JSONObject data = new JSONObject();
        try {
            Context context = ApplicationContextHolder.get();
            data.put("event", name);
            data.put("time", currentServerTime());
            data.put("client_time", AnalyzeUtil.getTimeStamp());
            data.put("puid", GlobalSettingImpl.getInstance().getPuid());
            data.put("cgi", AnalyzeUtil.getCGI(context));
            for (Map.Entry<String, String> entry : globalParams.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            JSONObject attrs = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        attrs.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                    }
                }
            }
            data.put("params", attrs);
        } catch (Exception e) {
            LogUtil.e(JMData.TAG, "build event " + name + " error:" + e);
            return;
        }
        Event event = new Event(data);
        synchronized (pending) {
            if (!started) {
                pending.add(event);
                return;
            }
        }
        StorageManager.getInstance().add(event);
        flush();
    }

    /** A heartbeat: the total online seconds and the seconds since the last one. */
    public void onLineTime(long totalSeconds, int intervalSeconds) {
        java.util.HashMap<String, Object> params = new java.util.HashMap<>();
        params.put("duration", totalSeconds);
        params.put("interval", intervalSeconds);
        onCustomEvent("online_time", params);
    }

    /** The server's clock in seconds: its time at the last sync plus the device time passed since. */
    public long currentServerTime() {
        UploadManager upload = UploadManager.getInstance();
        long now = AnalyzeUtil.getTimeStamp();
        if (upload.getServerTime() == 0) {
            return now;
        }
        return upload.getServerTime() + (now - upload.getClientTime());
    }

    /**
     * Uploads every queued event in the background: on success they leave the table, on failure
     * they go back to the queue with one more try counted.
     */
    public void flush() {
        if (!started) {
            return;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Event> events = StorageManager.getInstance().getEventsWithNew();
                if (events.isEmpty()) {
                    return;
                }
                UploadManager.getInstance().sendEvent(ApplicationContextHolder.get(), events, new UploadManager.UploadCallback() {
                    @Override
                    public void onSucceed() {
                        StorageManager.getInstance().delete(events);
                    }

                    @Override
                    public void onFail(Exception e) {
                        long now = System.currentTimeMillis();
                        for (Event event : events) {
                            event.onTryFailed(now);
                        }
                        StorageManager.getInstance().addFailedEvents(events);
                    }
                });
            }
        });
    }
}
