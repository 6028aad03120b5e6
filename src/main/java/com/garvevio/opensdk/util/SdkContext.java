package com.garvevio.opensdk.util;

import android.content.Context;

import com.garvevio.opensdk.PaymentParams;
import com.garvevio.opensdk.SdkUser;
import com.garvevio.opensdk.http.RequestParams;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * Process-wide SDK state. The channel, device and request-parameter accessors all hand back the
 * one RequestParams, which exists before init so the channel can be set first.
 */
public class SdkContext {

    /**
     * From meta-data com.garvevio.ENC_VERSION; null until the first initialize.
     */
    public static Integer encVersion;
    /**
     * The game's id in the store, from the connection start; 0 when logged out.
     */
    public static long garveVioId;
    /**
     * 1 once the store account has its binding reward.
     */
    public static int rewardStatus;
    public static boolean hadCheckToken;
    public static boolean licenseValid;
    /**
     * The developer's order info and extra info of the current purchase, sent to the checkout.
     */
    public static String cpOrderId;
    public static String developerPayload;
    /**
     * Lower-case language codes, those of SDKLocales.
     */
    public static final Collection<String> supportedLanguages =
            Arrays.asList("en", "es", "fr", "ja", "ko", "pt", "th", "zh");

    private static final RequestParams requestParams = new RequestParams();
    private static Context context;
    private static String appId;
    private static SdkUser user = new SdkUser();
    private static String locale;
    private static boolean upgradeVisible = true;

    private SdkContext() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * The application context, or null before init.
     */
    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static SdkUser getUser() {
        return user;
    }

    public static void setUser(SdkUser sdkUser) {
        user = sdkUser;
    }

    /**
     * The current user, whose login fields logout clears.
     */
    public static SdkUser getSession() {
        return user;
    }

    /**
     * The locale set through setLocale, else the device's.
     */
    public static String getLocale() {
        if (locale != null) {
            return locale;
        }
        return context != null ? PaymentParams.getLocaleTag(context) : Locale.getDefault().toString();
    }

    public static void setLocale(String l) {
        locale = l;
    }

    public static void setUpgradeVisible(boolean visible) {
        upgradeVisible = visible;
    }

    public static String getRewardJson() {
        return "{\"code\":200,\"message\":\"success\",\"data\":{\"bindedReward\":" + rewardStatus + "}}";
    }

    /**
     * The store's web page of a game is this plus the game's id or package name.
     */
    public static String getWebUrlBase() {
        return SdkConfig.getBaseUrl() + "/app/";
    }

    public static RequestParams getRequestParams() {
        return requestParams;
    }

    public static RequestParams getConfig() {
        return requestParams;
    }

    public static RequestParams getChannelInfo() {
        return requestParams;
    }

    public static RequestParams getDeviceInfo() {
        return requestParams;
    }
}
