/*
 * Wraps the access token of a login result; the token is fixed at construction and only read back.
 */
package com.solraren.authcore.info;

import com.solraren.authcore.SolrarenSDKAccessToken;

public class SolrarenSDKLoginResult {
    private final SolrarenSDKAccessToken accessToken;

    public SolrarenSDKLoginResult(SolrarenSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public SolrarenSDKAccessToken getAccessToken() {
        return accessToken;
    }
}
