/*
 * Produces a device-bound identity as a lazily created singleton. Login wraps Puid.getPuid of the
 * activity, or of the application context when the activity is null, in a
 * CommonLoginManager.DeviceAccount and hands it to onSucceed at once. It never reports failure.
 * Logout only reports success, and silent login is the same call as login.
 */
package com.solraren.sdk.login.device;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.device.Puid;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.solraren.sdk.login.CommonLoginManager;

/**
 * Device login: the identity is this device's id, so there is nothing to sign in to.
 */
public class DeviceLoginManager extends BaseAdditionLoginManager<CommonLoginManager.DeviceAccount> {

    private DeviceLoginManager() {
    }

    public static DeviceLoginManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static DeviceLoginManager instance = new DeviceLoginManager();
    }

    @Override
    public void login(Activity activity, AdditionLoginListener<CommonLoginManager.DeviceAccount> listener) {
        // The activity serves as the Context. A null activity falls back to the application
        // context from ApplicationContextHolder.
        Context context = activity != null ? activity : ApplicationContextHolder.get();
        if (listener != null) {
            // Every call builds a new account object. Because it comes from the same device id,
            // repeated logins give the same identity.
            listener.onSucceed(new CommonLoginManager.DeviceAccount(Puid.getPuid(context)));
        }
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        if (listener != null) {
            listener.onSucceed();
        }
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<CommonLoginManager.DeviceAccount> listener) {
        login(activity, listener);
    }
}
