package com.garvevio.opensdk.util;

import android.content.Context;

/**
 * Where the store's servers are. The host sets the base URLs before initialize; there is no
 * built-in address.
 */
public class SdkConfig {

    /**
     * Base of the store API (/payment, /sync, /users, /api/open-v2/...).
     */
    public static String apiBaseUrl;
    /**
     * Base of the connection API (/connection/sdk/...).
     */
    public static String connectionBaseUrl;
    /**
     * Base of the store's web pages (/web/check-out, game pages).
     */
    public static String webBaseUrl;
    /**
     * The store's public key (PEM or base64 X.509), used when the manifest has no
     * com.garvevio.PUBLIC_KEY. Empty leaves the SDK without a key.
     */
    public static String defaultPublicKey = "";
    /**
     * The store app: its package and the prefix of its intent actions.
     */
    public static String appStorePackage = "com.garvevio.store";
    public static String actionPrefix = "com.garvevio.store";

    private SdkConfig() {
    }

    public static String getDefaultPublicKey() {
        return defaultPublicKey;
    }

    public static String getBaseUrl() {
        return webBaseUrl;
    }

    /**
     * Drops a trailing slash from the base URLs, since every path is appended with its own.
     */
    public static void init(Context context) {
        apiBaseUrl = trim(apiBaseUrl);
        connectionBaseUrl = trim(connectionBaseUrl);
        webBaseUrl = trim(webBaseUrl);
    }

    /**
     * Throws when a base URL is missing, as no request could be sent.
     */
    public static void checkConfig() {
        if (StringUtils.isEmpty(apiBaseUrl) || StringUtils.isEmpty(connectionBaseUrl) || StringUtils.isEmpty(webBaseUrl)) {
            throw new IllegalStateException("SdkConfig.apiBaseUrl, connectionBaseUrl and webBaseUrl must be set before initialize");
        }
    }

    private static String trim(String url) {
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
