/*
 * Reads the global adb setting, which defaults to 0 when absent; any failure counts as off.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.provider.Settings;

public class DebugInfoUtil {

    /** The device has USB debugging (adb) switched on. */
    public static boolean isBebugEnable(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
