/*
 * WeChat login request that adds a user-verify flag and an auth code, neither of which has a
 * setter here.
 */
package com.solraren.authcore.info;

public class LoginWithWeChatRequest extends SolrarenSDKLoginRequest {
    private boolean userVerify;
    private String authCode;

    public boolean isUserVerify() {
        return userVerify;
    }

    public String getAuthCode() {
        return authCode;
    }
}
