package com.solraren.authcore.info;

/**
 * A link request; a forced link moves the platform account over from another SDK account.
 */
public class LinkRequest {
    private String authCode;
    private boolean forceLink;

    public String getAuthCode() {
        return authCode;
    }

    public boolean isForceLink() {
        return forceLink;
    }
}
