/*
 * Translates one generic analytics event, given as a name and a key/value map, into the event
 * names and parameter keys of AppsFlyer, Facebook and Firebase. Each of the three static methods
 * works on its own. It checks its own configuration gate and returns silently if that service is
 * off, then copies the map into the service's format, renames the event and sends it. All three
 * treat a null map as empty and drop the "advData" entry. Each renames in an if/else chain where
 * the first matching test wins. Past its gate, each method calls equals or contains on eventName,
 * so it must not be null.
 */
package com.solraren.addition_event;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Logger {
    /**
     * Sends to AppsFlyer only when an appsflyer_dev_key is configured. Known generic keys are
     * renamed to af_ keys and every other key passes through unchanged, so callers can mix
     * standard and custom parameters.
     */
    public static void logAFEvent(Context context, String eventName, Map<String, Object> values) {

        String afAppsFlyerKey = SDKConfigManager.getInstance().getStringConfig("appsflyer_dev_key", context);

        if (StringUtil.isBlank(afAppsFlyerKey)) {
            return;
        }

        // A new map is built instead of editing values, so the caller's map is never written to;
        // several branches below replace this map wholesale.
        Map<String, Object> logEventParam = new HashMap<>();

        if (values == null) {
            values = new HashMap<>();
        }

        Set<Map.Entry<String, Object>> entries = values.entrySet();

        for (Map.Entry<String, Object> entry : entries) {

            // Values are copied as-is with no type conversion, e.g. {value: 9.99, currency: "USD",
            // level: 3} becomes {af_revenue: 9.99, af_currency: "USD", level: 3}.
            if ("value".equals(entry.getKey())) {
                logEventParam.put("af_revenue", entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                logEventParam.put("af_currency", entry.getValue());
            } else if ("content_type".equals(entry.getKey())) {
                logEventParam.put("af_content_type", entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                logEventParam.put("af_content_id", entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                logEventParam.put("af_content", entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                logEventParam.put("af_quantity", entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                logEventParam.put("af_price", entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                logEventParam.put("af_order_id", entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                continue;
            } else {
                logEventParam.put(entry.getKey(), entry.getValue());
            }

        }


        // Order matters because contains tests sit among exact matches: "24hours_ad_show" becomes
        // "af_24hours_ad_show" and "pass_level_5" becomes "af_pass_level_5", while a name matching
        // no branch is sent as given.
        if (eventName.contains("24hours_ad_")) {
            eventName = "af_" + eventName;
        } else if (eventName.equals("ad_click")) {
            eventName = "af_ad_click";
            // ad_click is sent with no parameters; whatever was copied above is discarded.
            logEventParam = new HashMap<>();
        } else if (eventName.equals("login")) {
            eventName = "af_login";
        } else if (eventName.equals("addToPayment")) {
            eventName = "af_add_to_cart";
            // The cart event keeps every mapped field except the af_revenue copied from value.
            logEventParam.remove("af_revenue");
        } else if (eventName.equals("purchase")) {
            eventName = "af_purchase";
        } else if (eventName.contains("pass_level")) {
            eventName = "af_" + eventName;
        } else if (eventName.equals("first_open")) {
            eventName = "af_first_opened";
        } else if (eventName.equals("tutorialComplete")) {
            eventName = "af_tutorial_completion";
        } else if (eventName.equals("first_pay")) {
            eventName = "af_first_pay";
            logEventParam = new HashMap<>();
        } else if (eventName.equals("af_ad_view") || eventName.equals("Ad_Impression_Revenue")) {
            // Ad revenue events keep their name and get a new map read from the caller's original
            // keys (ad_platform, ad_unit_name, ad_format, currency, ad_source). A key the caller
            // omitted is put with a null value, and af_revenue is not included.
            logEventParam = new HashMap<>();
            logEventParam.put("af_adrev_mediated_network_name", values.get("ad_platform"));
            logEventParam.put("af_adrev_placement_id", values.get("ad_unit_name"));
            logEventParam.put("af_adrev_ad_type", values.get("ad_format"));
            logEventParam.put("af_currency", values.get("currency"));
            logEventParam.put("af_adrev_network_name", values.get("ad_source"));
        } else if (eventName.equals("Total_Ads_Revenue_001")) {
            // Only the currency is kept for this event; every other field, value included, is
            // dropped.
            logEventParam = new HashMap<>();
            logEventParam.put("af_currency", values.get("currency"));
        }

        AppsFlyerLib.getInstance().logEvent(context, eventName, logEventParam);

        LogUtil.e("addition_event", "appsflyer event send eventName:" + eventName);
    }    public static void logFacebookEvent(Context context, String eventName, Map<String, Object> values) {

        // Facebook logging needs a configured facebook_appid and must not be switched off by
        // disable_facebook_log, which defaults to false. It must also pass the online event
        // filter; each failed check returns before any SDK call.
        String facebookAppID = SDKConfigManager.getInstance().getStringConfig("facebook_appid", context);

        if (StringUtil.isBlank(facebookAppID)) {
            return;
        }

        if (SDKConfigManager.getInstance().getBooleanConfig("disable_facebook_log", false, context)) {
            return;
        }

        // The online filter either blocks every event (isFliterAll) or lists names to block. Names
        // are compared before renaming, so the list must hold the generic name such as "ad_click",
        // not "AdClick".
        if (OnlineParams.getInstance().getFbEventFliter() != null) {
            if (OnlineParams.getInstance().getFbEventFliter().isFliterAll()) {
                return;
            }

            if (OnlineParams.getInstance().getFbEventFliter().getEvents() != null) {
                for (String event : OnlineParams.getInstance().getFbEventFliter().getEvents()) {
                    if (eventName.equals(event)) {
                        return;
                    }
                }
            }

        }


        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        if (values == null) {
            values = new HashMap<>();
        }

        Bundle parameters = new Bundle();

        // Defaults used only by the purchase branch: with no currency entry the purchase is logged
        // in USD, and with no price entry its amount is 0.
        String currency = "USD";
        double price = 0.0;

        Set<Map.Entry<String, Object>> entries = values.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            LogUtil.d("addition_event", "logFacebookEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());

            // Unlike the AppsFlyer mapping, values are cast to the type the Bundle needs. Content
            // fields, currency and order_id must be Strings, quantity an Integer, and price and
            // value Doubles. Another type, or a null numeric value, makes the cast throw and no
            // event is sent.
            if ("content_type".equals(entry.getKey())) {
                parameters.putString("fb_content_type", (String) entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                parameters.putString("fb_content_id", (String) entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                parameters.putString("fb_content", (String) entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                currency = (String) entry.getValue();
                parameters.putString("fb_currency", (String) entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                parameters.putInt("fb_num_items", (int) entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                price = (double) entry.getValue();
                parameters.putDouble("fb_price", price);
            } else if ("value".equals(entry.getKey())) {
                // value is sent under _valueToSum; the purchase amount below comes from price, not
                // from value.
                parameters.putDouble("_valueToSum", (double) entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                parameters.putString("fb_order_id", (String) entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                continue;
            } else {
                // Custom keys keep their name, but only String, Integer, Long, Float and Double
                // values are copied; anything else, such as a Boolean or null, is dropped. The
                // checks are separate ifs, yet the types exclude each other, so at most one put
                // runs.
                if (entry.getValue() instanceof String) {
                    parameters.putString(entry.getKey(), (String) entry.getValue());
                }

                if (entry.getValue() instanceof Integer) {
                    parameters.putInt(entry.getKey(), (int) entry.getValue());
                }
                if (entry.getValue() instanceof Long) {
                    parameters.putLong(entry.getKey(), (long) entry.getValue());
                }
                if (entry.getValue() instanceof Float) {
                    parameters.putFloat(entry.getKey(), (float) entry.getValue());
                }

                if (entry.getValue() instanceof Double) {
                    parameters.putDouble(entry.getKey(), (double) entry.getValue());
                }
            }
        }

        // purchase goes through logPurchase with a BigDecimal amount and a Currency object.
        // Currency.getInstance throws for a string that is not a valid ISO 4217 code, which stops
        // the send. Example: price 4.99 and currency "EUR" log a purchase of 4.99 in EUR with all
        // mapped parameters attached.
        if (eventName.equals("purchase")) {
            logger.logPurchase(new BigDecimal(price), Currency.getInstance(currency), parameters);
        } else {

            if (eventName.contains("24hours_ad_")) {
                eventName = "fb_" + eventName;
            } else if (eventName.equals("ad_click")) {
                eventName = "AdClick";
            } else if (eventName.contains("pass_level")) {
                eventName = "fb_" + eventName;
            } else if (eventName.equals("addToPayment")) {
                eventName = "fb_mobile_add_to_cart";
            } else if (eventName.equals("tutorialComplete")) {
                eventName = "fb_mobile_tutorial_completion";
            } else if (eventName.equals("first_pay")) {
                // first_pay is never sent to Facebook; this return also skips the send log line
                // below.
                return;
            }

            logger.logEvent(eventName, parameters);
        }


        // For purchase the logged name is still the generic "purchase", since only the other
        // branch renames it.
        LogUtil.e("addition_event", "facebook event send eventName:" + eventName);
    }    public static void logFirebaseEvent(Context context, String eventName, Map<String, Object> values) {
        // Firebase is opt-in: unless enable_firebase is true, nothing is logged.
        boolean isEnableFirebase = SDKConfigManager.getInstance().getBooleanConfig("enable_firebase", false, context);

        if (!isEnableFirebase) {
            return;
        }

        Bundle params = new Bundle();

        if (values == null) {
            values = new HashMap<>();
        }

        Set<Map.Entry<String, Object>> entries = values.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            LogUtil.i("addition_event", "logFirebaseEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());

            // Known keys map to FirebaseAnalytics.Param constants, with order_id becoming the
            // transaction id and content kept under its own name. value has no branch here, so it
            // falls to the generic copy under the key "value". The same cast rules as in the
            // Facebook method apply, so a mistyped quantity or price throws.
            if ("content_type".equals(entry.getKey())) {
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, (String) entry.getValue());
            } else if ("content_id".equals(entry.getKey())) {
                params.putString(FirebaseAnalytics.Param.CONTENT_ID, (String) entry.getValue());
            } else if ("content".equals(entry.getKey())) {
                params.putString("content", (String) entry.getValue());
            } else if ("currency".equals(entry.getKey())) {
                params.putString(FirebaseAnalytics.Param.CURRENCY, (String) entry.getValue());
            } else if ("quantity".equals(entry.getKey())) {
                params.putInt(FirebaseAnalytics.Param.QUANTITY, (int) entry.getValue());
            } else if ("price".equals(entry.getKey())) {
                params.putDouble(FirebaseAnalytics.Param.PRICE, (double) entry.getValue());
            } else if ("order_id".equals(entry.getKey())) {
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, (String) entry.getValue());
            } else if ("advData".equals(entry.getKey())) {
                continue;
            } else {
                if (entry.getValue() instanceof String) {
                    params.putString(entry.getKey(), (String) entry.getValue());
                }

                if (entry.getValue() instanceof Integer) {
                    params.putInt(entry.getKey(), (int) entry.getValue());
                }

                if (entry.getValue() instanceof Long) {
                    params.putLong(entry.getKey(), (long) entry.getValue());
                }

                if (entry.getValue() instanceof Float) {
                    params.putFloat(entry.getKey(), (float) entry.getValue());
                }

                if (entry.getValue() instanceof Double) {
                    params.putDouble(entry.getKey(), (double) entry.getValue());
                }

            }

        }

        // Generic names map to Firebase's standard purchase, add-to-cart and tutorial events, and
        // ad and level names get a fir_ prefix, e.g. "pass_level_5" becomes "fir_pass_level_5". A
        // name matching no branch is logged as given.
        if (eventName.contains("24hours_ad_")) {
            eventName = "fir_" + eventName;
        } else if (eventName.equals("ad_click")) {
            eventName = "fir_ad_click";
        } else if (eventName.equals("purchase")) {
            eventName = FirebaseAnalytics.Event.PURCHASE;
        } else if (eventName.equals("addToPayment")) {
            eventName = FirebaseAnalytics.Event.ADD_TO_CART;
        } else if (eventName.contains("pass_level")) {
            eventName = "fir_" + eventName;
        } else if (eventName.equals("tutorialComplete")) {
            eventName = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
        } else if (eventName.equals("first_pay")) {
            // first_pay is skipped for Firebase as well, so neither the event nor the send log
            // line is produced.
            return;
        }

        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);

        LogUtil.e("addition_event", "firebase event send eventName:" + eventName);
    }}
