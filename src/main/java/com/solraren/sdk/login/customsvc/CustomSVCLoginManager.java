/*
 * Signs in the customer-service identity synchronously, as a lazily created singleton. Login
 * builds a CustomSVCAccount from Puid.getPuid of the activity, or of the application context when
 * the activity is null, and passes it to onSucceed. It has no failure path. Logout only reports
 * success, and silent login repeats login.
 */
package com.solraren.sdk.login.customsvc;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.device.Puid;
import com.solraren.sdk.login.BaseAdditionLoginManager;

/**
 * The customer-service login, for the customer-service chat; it never becomes the game's account.
 */
public class CustomSVCLoginManager extends BaseAdditionLoginManager<CustomSVCAccount> {

    private CustomSVCLoginManager() {
    }

    public static CustomSVCLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static CustomSVCLoginManager instance = new CustomSVCLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<CustomSVCAccount> listener) {
        // The activity is used as the Context. A null activity falls back to
        // ApplicationContextHolder, so a call made without a screen can still read the id.
        Context context = activity != null ? activity : ApplicationContextHolder.get();
        if (listener != null) {
            // With a null listener, nothing happens and the device id is not even read.
            listener.onSucceed(new CustomSVCAccount(Puid.getPuid(context)));
        }
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<CustomSVCAccount> listener) {
        login(activity, listener);
    }
}
