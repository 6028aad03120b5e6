/*
 * OPPO login through the shared sign-in base class under the platform name "OPPO"; a lazily
 * created singleton whose own work is only wrapping an id, token and name in an OppoNetAccount.
 */
package com.solraren.sdk.login.oppoNet;

import com.solraren.sdk.login.PlainSignInLoginManager;

/**
 * OPPO sign-in, through the platform's sign-in SDK.
 */
public class OppoNetLoginManager extends PlainSignInLoginManager<OppoNetAccount> {

    private OppoNetLoginManager() {
        super("OPPO");
    }

    public static OppoNetLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static OppoNetLoginManager instance = new OppoNetLoginManager();
    }

    @Override
    protected OppoNetAccount newAccount(String id, String token, String nickName) {
        return new OppoNetAccount(id, token, nickName);
    }
}
