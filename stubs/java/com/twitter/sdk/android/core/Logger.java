/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.Logger): where Twitter Kit logs. */
package com.twitter.sdk.android.core;

public interface Logger {
    void log(int priority, String tag, String msg);
}
