// Stand-in for Tencent Bugly (com.tencent.bugly.crashreport.CrashReport): keeps the app id and the user
// id it is given, so tests and the example can read them back; reports no crash anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static volatile String appId;
    private static volatile String userId;
    private static volatile boolean debug;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getUserId() {
        return userId;
    }
}
