package com.solraren.sdk.qianguo;

import android.app.Activity;

import com.solraren.sdk.login.BaseAdditionLoginManager;

import stub.signin.PlainSignIn;

/**
 * QianGuo sign-in, through the platform's sign-in SDK.
 */
public class QianGuoLoginManager extends BaseAdditionLoginManager<QianGuoAccount> {
    private static final String PLATFORM = "QIANGUO";

    private QianGuoLoginManager() {
    }

    public static QianGuoLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static QianGuoLoginManager instance = new QianGuoLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<QianGuoAccount> listener) {
        PlainSignIn.signIn(PLATFORM, activity, new PlainSignIn.Callback() {
            @Override
            public void onSignedIn(PlainSignIn.Identity identity) {
                if (listener != null) {
                    listener.onSucceed(new QianGuoAccount(identity.id, identity.token, identity.name));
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
    public void silentLogin(Activity activity, AdditionLoginListener<QianGuoAccount> listener) {
        login(activity, listener);
    }
}
