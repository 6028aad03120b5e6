/*
 * Keeps the SDK and customer service hosts and builds Retrofit clients on them. The setters ignore
 * blank input and drop one trailing slash, and the debug flag swaps in fixed test hosts without
 * touching the stored ones, so turning it off brings back the hosts set before.
 */
package com.solraren.sdk.network;

import com.valderia.core.network.retrofit2.Retrofit;
import com.valderia.core.network.retrofit2.converter.gson.GsonConverterFactory;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

/**
 * The SDK server's hosts. The game points the SDK at its server with SolrarenSDKCore.setSdkUrl
 * (and at its customer service with setCustomerUrl); setDebug(true) switches to the test server.
 * Each getter builds a Retrofit on the host as it is at that moment.
 */
public class SdkUrlManager {
    private static final String DEBUG_HOST = "https://api-test.example";
    private static final String CUSTOMER_DEBUG_HOST = "https://crm-test.example";

    private static String host_sdk = "https://api.example";
    private static String host_customer = "https://crm.example";
    private static boolean debugHost;

    private SdkUrlManager() {
    }

    public static void setHost_sdk(String host) {
        if (!StringUtil.isBlank(host)) {
            host_sdk = trimSlash(host);
        }
    }

    public static void setHost_customer(String host) {
        if (!StringUtil.isBlank(host)) {
            host_customer = trimSlash(host);
        }
    }

    public static void setDebugHost(boolean isDebug) {
        LogUtil.d("SdkUrlManager debug host:" + isDebug);
        debugHost = isDebug;
    }

    public static String getSdkHost() {
        return debugHost ? DEBUG_HOST : host_sdk;
    }

    public static String getCustomerHost() {
        return debugHost ? CUSTOMER_DEBUG_HOST : host_customer;
    }

    public static Retrofit getOriginRetrofit() {
        return build(getSdkHost() + "/");
    }

    public static Retrofit getPurchaseRetrofit() {
        return build(getSdkHost() + "/pay/");
    }

    public static Retrofit getAccountRetrofit() {
        return build(getSdkHost() + "/account/");
    }

    public static Retrofit getAddictionHost() {
        return build(getSdkHost() + "/addictionPrevent/");
    }

    /**
     * Every client gets a Gson converter factory for its bodies.
     */
    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private static String trimSlash(String host) {
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
