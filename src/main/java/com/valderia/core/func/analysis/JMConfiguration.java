package com.valderia.core.func.analysis;

import android.content.Context;

/**
 * Settings of the SDK's own analytics (JMData): the game id, the upload and server-time URLs and
 * the key that signs the upload parameters.
 */
public class JMConfiguration {
    private final String gameId;
    private String postUrl;
    private String timeUrl;
    private String postMaskKey;

    private JMConfiguration(String gameId) {
        this.gameId = gameId;
    }

    /** context is not needed and may be null. */
    public static JMConfiguration init(Context context, String gameId) {
        return new JMConfiguration(gameId);
    }

    public JMConfiguration setPostUrl(String postUrl) {
        this.postUrl = postUrl;
        return this;
    }

    public JMConfiguration setTimeUrl(String timeUrl) {
        this.timeUrl = timeUrl;
        return this;
    }

    public JMConfiguration setPostMaskKey(String postMaskKey) {
        this.postMaskKey = postMaskKey;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getTimeUrl() {
        return timeUrl;
    }

    public String getPostMaskKey() {
        return postMaskKey;
    }
}
