package com.solraren.sdk.login.google;

import android.app.Activity;

import com.solraren.sdk.login.BaseAdditionLoginManager;

import stub.signin.PlainSignIn;

/**
 * Google Play Games sign-in, through the platform's sign-in SDK.
 */
public class GoogleLoginManager extends BaseAdditionLoginManager<GoogleAccount> {
    private static final String PLATFORM = "GOOGLE";

    private GoogleLoginManager() {
    }

    public static GoogleLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<GoogleAccount> listener) {
        PlainSignIn.signIn(PLATFORM, activity, new PlainSignIn.Callback() {
            @Override
            public void onSignedIn(PlainSignIn.Identity identity) {
                if (listener != null) {
                    listener.onSucceed(new GoogleAccount(identity.id, identity.token, identity.name));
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
    public void silentLogin(Activity activity, AdditionLoginListener<GoogleAccount> listener) {
        login(activity, listener);
    }
}
