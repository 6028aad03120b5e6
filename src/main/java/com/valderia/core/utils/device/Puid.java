/*
 * Returns one random id for this install, generated on first use, stored under a fixed preferences
 * key and cached in memory.
 */
package com.valderia.core.utils.device;

import android.content.Context;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.UUID;

/**
 * The SDK's persistent id of this install on this device: made once and kept in the preferences.
 */
public class Puid {
    private static final String KEY = "sdk_puid";
    private static volatile String sPuid;

    public static String getPuid(Context context) {
        // Double-checked locking: volatile publishes the cached id safely, and the lock keeps two
        // threads from both generating and storing an id.
        if (sPuid == null) {
            synchronized (Puid.class) {
                if (sPuid == null) {
                    String puid = PreferencesUtil.getString(context, KEY);
                    if (StringUtil.isBlank(puid)) {
                        // A random UUID without hyphens, 32 hex characters.
                        puid = UUID.randomUUID().toString().replace("-", "");
                        PreferencesUtil.putString(context, KEY, puid);
                    }
                    sPuid = puid;
                }
            }
        }
        return sPuid;
    }
}
