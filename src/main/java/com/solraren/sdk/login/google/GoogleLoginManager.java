/*
 * Ties PlainSignInLoginManager to the "GOOGLE" name and makes it produce GoogleAccount objects;
 * the sign-in flow comes from the base class.
 */
package com.solraren.sdk.login.google;

import com.solraren.sdk.login.PlainSignInLoginManager;

/**
 * Google Play Games sign-in, through the platform's sign-in SDK.
 */
public class GoogleLoginManager extends PlainSignInLoginManager<GoogleAccount> {

    private GoogleLoginManager() {
        super("GOOGLE");
    }

    public static GoogleLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    @Override
    protected GoogleAccount newAccount(String id, String token, String nickName) {
        return new GoogleAccount(id, token, nickName);
    }
}
