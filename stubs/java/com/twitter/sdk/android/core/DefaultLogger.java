/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.DefaultLogger): logs to logcat from a level up. */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void log(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, msg);
        }
    }
}
