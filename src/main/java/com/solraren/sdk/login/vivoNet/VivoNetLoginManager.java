/*
 * VIVO login through the shared sign-in base class under the platform name "VIVO"; a lazily
 * created singleton whose own work is only wrapping an id, token and name in a VivoNetAccount.
 */
package com.solraren.sdk.login.vivoNet;

import com.solraren.sdk.login.PlainSignInLoginManager;

/**
 * VIVO sign-in, through the platform's sign-in SDK.
 */
public class VivoNetLoginManager extends PlainSignInLoginManager<VivoNetAccount> {

    private VivoNetLoginManager() {
        super("VIVO");
    }

    public static VivoNetLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static VivoNetLoginManager instance = new VivoNetLoginManager();
    }

    @Override
    protected VivoNetAccount newAccount(String id, String token, String nickName) {
        return new VivoNetAccount(id, token, nickName);
    }
}
