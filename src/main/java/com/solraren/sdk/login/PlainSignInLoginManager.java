package com.solraren.sdk.login;

import android.app.Activity;

import stub.signin.PlainSignIn;

/**
 * A platform's sign-in through the platform's sign-in SDK, under the platform's name; the subclass makes its
 * platform account from the identity that signed in.
 */
public abstract class PlainSignInLoginManager<A extends BaseAdditionAccount> extends BaseAdditionLoginManager<A> {
    private final String platform;

    protected PlainSignInLoginManager(String platform) {
        this.platform = platform;
    }

    protected abstract A newAccount(String id, String token, String nickName);

    @Override
    public void login(Activity activity, AdditionLoginListener<A> listener) {
        PlainSignIn.signIn(platform, activity, new PlainSignIn.Callback() {
            @Override
            public void onSignedIn(PlainSignIn.Identity identity) {
                if (listener != null) {
                    listener.onSucceed(newAccount(identity.id, identity.token, identity.name));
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
        PlainSignIn.signOut(platform);
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<A> listener) {
        login(activity, listener);
    }
}
