package com.solraren.sdk.login.nutaku;

import android.app.Activity;

import com.solraren.sdk.login.BaseAdditionLoginManager;

import stub.signin.PlainSignIn;

/**
 * Nutaku sign-in, through the platform's sign-in SDK.
 */
public class NutakuLoginManager extends BaseAdditionLoginManager<NutakuAccount> {
    private static final String PLATFORM = "NUTAKU";

    private NutakuLoginManager() {
    }

    public static NutakuLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static NutakuLoginManager instance = new NutakuLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<NutakuAccount> listener) {
        PlainSignIn.signIn(PLATFORM, activity, new PlainSignIn.Callback() {
            @Override
            public void onSignedIn(PlainSignIn.Identity identity) {
                if (listener != null) {
                    listener.onSucceed(new NutakuAccount(identity.id, identity.token, identity.name));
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
    public void silentLogin(Activity activity, AdditionLoginListener<NutakuAccount> listener) {
        login(activity, listener);
    }
}
