package com.valderia.ui.inner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receiver of the configuration changes (rotation) of the device.
 */
public abstract class ConfigurationChangeReceiver extends BroadcastReceiver {

    public static IntentFilter getInterFilter() {
        return new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    }
}
