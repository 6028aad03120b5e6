/* Stand-in for the TapTap SDK (com.taptap.sdk.core.TapTapSdk): keeps the options it was started with. */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }

    /** The options of the last init, or null before it. */
    public static TapTapSdkOptions getOptions() {
        return options;
    }
}
