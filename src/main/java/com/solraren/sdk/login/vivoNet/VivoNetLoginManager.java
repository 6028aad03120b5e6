package com.solraren.sdk.login.vivoNet;

import android.app.Activity;

import com.solraren.sdk.login.BaseAdditionLoginManager;

import stub.signin.PlainSignIn;

/**
 * VIVO sign-in, through the platform's sign-in SDK.
 */
public class VivoNetLoginManager extends BaseAdditionLoginManager<VivoNetAccount> {
    private static final String PLATFORM = "VIVO";

    private VivoNetLoginManager() {
    }

    public static VivoNetLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static VivoNetLoginManager instance = new VivoNetLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
        PlainSignIn.signIn(PLATFORM, activity, new PlainSignIn.Callback() {
            @Override
            public void onSignedIn(PlainSignIn.Identity identity) {
                if (listener != null) {
                    listener.onSucceed(new VivoNetAccount(identity.id, identity.token, identity.name));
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
    public void silentLogin(Activity activity, AdditionLoginListener<VivoNetAccount> listener) {
        login(activity, listener);
    }
}
