/* Stand-in for the market-group channel SDK's logger (see SolrarenGroupSDK): prints to logcat. */
package com.solraren.market_group_sdk.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("MarketGroupSDK", String.valueOf(msg));
    }
}
