package com.valderia.core.event_bus;

import android.app.Activity;

import com.valderia.core.listener.SDKUIDismissListener;

/**
 * Payload of a message that asks the UI layer to show a screen over an Activity, with the listener
 * told when it closes.
 */
public class SDKEventBusActivity {
    private final Activity activity;
    private final SDKUIDismissListener listener;

    public SDKEventBusActivity(Activity activity, SDKUIDismissListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKUIDismissListener getListener() {
        return listener;
    }
}
