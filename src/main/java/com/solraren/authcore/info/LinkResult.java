/*
 * Holds the access token a link produced; the token is fixed at construction, and toString embeds
 * the token's own string form.
 */
package com.solraren.authcore.info;

import com.solraren.authcore.SolrarenSDKAccessToken;

public class LinkResult {
    private final SolrarenSDKAccessToken accessToken;

    public LinkResult(SolrarenSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public SolrarenSDKAccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LinkResult{" +
                "accessToken=" + accessToken +
                '}';
    }
}
