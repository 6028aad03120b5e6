/*
 * Keeps two static listener slots and the cached AppsFlyer data, all guarded by the class lock.
 * initAttribution starts both attribution requests; their callbacks read the listener slot under
 * that lock and then call the listener outside it. initRetention works separately and keeps its
 * dates and flags in the "launch_pre" preferences. The AppsFlyer data reaches only the listener
 * set when it arrives; a listener set later must read getCacaheAFData itself.
 */
package com.solraren.sdk.base;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.solraren.core.SolrarenSDKEvents;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Start-up work of the SDK that the game listens to: the AppsFlyer install conversion data (kept,
 * so a listener set later still gets it), the Facebook deferred app link, and the launch retention
 * events (retentionDay1, 3 and 7: one, two and six days after the first launch, as the login
 * retention counts them).
 */
public class InternalInitUtil {

    public interface InternalAFConversionListener {
        void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }

    public interface InternalFBAppLinkListener {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static final String PRE_NAME = "launch_pre";
    /**
     * RETENTION_EVENTS and RETENTION_DAYS are parallel arrays: index i pairs an event with its day
     * offset, so both must keep the same length and order.
     */
    private static final String[] RETENTION_EVENTS = {"retentionDay1", "retentionDay3", "retentionDay7"};
    private static final int[] RETENTION_DAYS = {1, 2, 6};

    private static InternalAFConversionListener afListener;
    private static InternalFBAppLinkListener fbAppLinkListener;
    /**
     * Null until the first AppsFlyer success, and replaced by each later success.
     */
    private static Map<String, String> cacheAFData;

    private InternalInitUtil() {
    }

    /**
     * This only replaces the slot and does not push any cached data to the new listener.
     */
    public static synchronized void setListener(InternalAFConversionListener listener) {
        afListener = listener;
    }

    public static synchronized Map<String, String> getCacaheAFData() {
        return cacheAFData;
    }

    public static synchronized void setInternalFBAppLinkListener(InternalFBAppLinkListener listener) {
        fbAppLinkListener = listener;
    }

    /**
     * Run by app init: asks AppsFlyer for the install conversion data and Facebook for the deferred
     * app link, each when its key is in the SDK config.
     */
    public static void initAttribution(Context context) {
        String afKey = SubSDKConfigManager.getInstance().getStringConfig("appsflyer_dev_key", context);
        if (!StringUtil.isBlank(afKey)) {
            AppsFlyerLib.getInstance().init(afKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> data) {
                    // Each value is turned into text with String.valueOf, so a null value becomes
                    // "null". A null map still yields an empty map, so after a success the cache
                    // and the listener never get null.
                    Map<String, String> conversionData = new HashMap<>();
                    if (data != null) {
                        for (Map.Entry<String, Object> e : data.entrySet()) {
                            conversionData.put(e.getKey(), String.valueOf(e.getValue()));
                        }
                    }
                    InternalAFConversionListener listener;
                    // The cache write and the listener read happen under one lock, so a listener
                    // set at the same moment either gets this call or finds the data in the cache.
                    // The call itself runs outside the lock, so a slow listener blocks no setter.
                    synchronized (InternalInitUtil.class) {
                        cacheAFData = conversionData;
                        listener = afListener;
                    }
                    if (listener != null) {
                        listener.onInstallConversionDataLoaded(conversionData);
                    }
                }

                @Override
                public void onConversionDataFail(String error) {
                    LogUtil.e("AF conversion data failed:" + error);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> data) {
                }

                @Override
                public void onAttributionFailure(String error) {
                    LogUtil.e("AF attribution failed:" + error);
                }
            }, context);
        }
        String facebookAppId = SubSDKConfigManager.getInstance().getStringConfig("facebook_appid", context);
        if (!StringUtil.isBlank(facebookAppId)) {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    InternalFBAppLinkListener listener;
                    synchronized (InternalInitUtil.class) {
                        listener = fbAppLinkListener;
                    }
                    // Null link data is dropped, so the listener hears only when a deferred link
                    // exists.
                    if (listener != null && appLinkData != null) {
                        listener.onDeferredAppLinkDataFetched(appLinkData);
                    }
                }
            });
        }
    }

    /**
     * The first launch stores the days 1, 3 and 7 after it; a launch on one of those days logs its
     * retention event, once.
     */
    public static void initRetention(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date now = new Date(System.currentTimeMillis());
        String today = format.format(now);
        // Each event is handled on its own. On the first launch all three dates are stored and
        // nothing is logged, because that pass ends in continue.
        for (int i = 0; i < RETENTION_EVENTS.length; i++) {
            String dateKey = RETENTION_EVENTS[i] + "_date";
            String day = PreferencesUtil.getString(context, PRE_NAME, dateKey, null);
            if (StringUtil.isBlank(day)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // A first launch on day D stores D+1, D+2 and D+6. Calendar.add carries the date
                // over month and year ends, and the date follows the device's default time zone.
                calendar.add(Calendar.DATE, RETENTION_DAYS[i]);
                PreferencesUtil.putString(context, PRE_NAME, dateKey, format.format(calendar.getTime()));
                continue;
            }
            String doneKey = RETENTION_EVENTS[i] + "_logged";
            // An event logs only on its exact stored day. The stored date never moves, so a day
            // with no launch misses its event for good. The _logged flag stops a second launch on
            // the same day from logging it again.
            if (day.equals(today) && !PreferencesUtil.getBoolean(context, PRE_NAME, doneKey, false)) {
                PreferencesUtil.putBoolean(context, PRE_NAME, doneKey, true);
                SolrarenSDKEvents.logCustomEvent(RETENTION_EVENTS[i], null);
            }
        }
    }
}
