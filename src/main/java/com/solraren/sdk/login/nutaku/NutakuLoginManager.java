/*
 * Nutaku login through the shared sign-in base class under the platform name "NUTAKU"; a lazily
 * created singleton whose own work is only wrapping an id, token and name in a NutakuAccount.
 */
package com.solraren.sdk.login.nutaku;

import com.solraren.sdk.login.PlainSignInLoginManager;

/**
 * Nutaku sign-in, through the platform's sign-in SDK.
 */
public class NutakuLoginManager extends PlainSignInLoginManager<NutakuAccount> {

    private NutakuLoginManager() {
        super("NUTAKU");
    }

    public static NutakuLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static NutakuLoginManager instance = new NutakuLoginManager();
    }

    @Override
    protected NutakuAccount newAccount(String id, String token, String nickName) {
        return new NutakuAccount(id, token, nickName);
    }
}
