package com.solraren.sdk.login;

import android.app.Activity;

import com.solraren.core.info.SolrarenSDKError;

/**
 * A platform's sign-in: it produces the platform account that CommonLoginManager sends to the SDK
 * server. Each subclass is a singleton with a static getInstance().
 */
public abstract class BaseAdditionLoginManager<A extends BaseAdditionAccount> {

    public abstract void login(Activity activity, AdditionLoginListener<A> listener);

    public abstract void logout(Activity activity, AdditionLogoutListener listener);

    public abstract void silentLogin(Activity activity, AdditionLoginListener<A> listener);

    /**
     * Exactly one of these is called for a sign-in.
     */
    public interface AdditionLoginListener<A extends BaseAdditionAccount> {
        void onSucceed(A account);

        void onCancel();

        void onFail(SolrarenSDKError error);
    }

    public interface AdditionLogoutListener {
        void onSucceed();

        void onFail(SolrarenSDKError error);
    }
}
