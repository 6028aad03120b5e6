package com.solraren.sdk.login.oppoNet;

import android.app.Activity;

import com.solraren.sdk.login.BaseAdditionLoginManager;

import stub.signin.PlainSignIn;

/**
 * OPPO sign-in, through the platform's sign-in SDK.
 */
public class OppoNetLoginManager extends BaseAdditionLoginManager<OppoNetAccount> {
    private static final String PLATFORM = "OPPO";

    private OppoNetLoginManager() {
    }

    public static OppoNetLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static OppoNetLoginManager instance = new OppoNetLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<OppoNetAccount> listener) {
        PlainSignIn.signIn(PLATFORM, activity, new PlainSignIn.Callback() {
            @Override
            public void onSignedIn(PlainSignIn.Identity identity) {
                if (listener != null) {
                    listener.onSucceed(new OppoNetAccount(identity.id, identity.token, identity.name));
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        PlainSignIn.signOut(PLATFORM);
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<OppoNetAccount> listener) {
        login(activity, listener);
    }
}
