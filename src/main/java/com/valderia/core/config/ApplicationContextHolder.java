package com.valderia.core.config;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context for the SDK's static helpers. The host's Application sets it with
 * init; before that, the context of the running Application is used.
 */
public class ApplicationContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static volatile Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context get() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    sContext = (Context) app;
                }
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }
}
