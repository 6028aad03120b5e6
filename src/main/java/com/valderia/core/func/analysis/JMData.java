package com.valderia.core.func.analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valderia.core.func.analysis.comman.AnalyzeManager;
import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.func.analysis.lifecycle.HeartbeatHandler;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Map;

/**
 * The SDK's own analytics: events uploaded to the analytics server with its time, and the
 * online-time heartbeat while the app is in the foreground.
 */
public class JMData {
    public static final String TAG = "JMData";

    private static volatile boolean inited;
    private static int startedActivities;

    /**
     * Starts analytics; called from the SDK's init while an activity of the game is shown, so the
     * heartbeat starts at once and then follows the app to the background and back.
     */
    public static synchronized void init(Context context, JMConfiguration configuration) {
        if (inited) {
            return;
        }
        inited = true;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GlobalSettingImpl.getInstance().setConfiguration(configuration);
        // the first time analytics runs on this install starts the day-1 online milestones
        if (PreferencesUtil.getLong(app, "24hours_active") == 0) {
            PreferencesUtil.putLong(app, "24hours_active", System.currentTimeMillis());
        }
        AnalyzeManager.getInstance().start(app);
        LogUtil.d(TAG, "init gameId=" + configuration.getGameId() + " post=" + configuration.getPostUrl());

        startedActivities = 1;
        HeartbeatHandler.getInstance().onReStartHeartBeat();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (startedActivities++ == 0) {
                        HeartbeatHandler.getInstance().onReStartHeartBeat();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (startedActivities > 0 && --startedActivities == 0) {
                        HeartbeatHandler.getInstance().onStopHeartBeat();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    public static void onEvent(String eventName, Map<String, Object> params) {
        AnalyzeManager.getInstance().onCustomEvent(eventName, params);
    }

    /** Total online seconds of this install. */
    public static long getOnlineTime() {
        return HeartbeatHandler.getInstance().getDuration();
    }

    /** Starts the daily online-time limit for the logged-in account and checks it at once. */
    public static void onlineLimit() {
        HeartbeatHandler.getInstance().onlineLimit();
    }
}
