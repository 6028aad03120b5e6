/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterAuthConfig): the app's consumer key and secret. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** Twitter Kit's request code for its sign-in screen. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }
}
