package com.solraren.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.listener.SDKUIDismissListener;

/**
 * The guide shown after a payment, on the activity, and who hears it closed.
 */
public class ShowPaymentGuidUIInfo {
    private final Activity activity;
    private final SDKUIDismissListener dismissListener;

    public ShowPaymentGuidUIInfo(Activity activity, SDKUIDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKUIDismissListener getDismissListener() {
        return dismissListener;
    }
}
