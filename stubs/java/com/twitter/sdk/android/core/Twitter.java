/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.Twitter): the kit's setup. */
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.logger != null) {
            config.logger.log(android.util.Log.DEBUG, "Twitter", "initialized");
        }
    }

    /** The config of the last initialize, or null. */
    public static TwitterAuthConfig getAuthConfig() {
        return config == null ? null : config.twitterAuthConfig;
    }
}
