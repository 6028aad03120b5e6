/*
 * Stand-in for the TapTap SDK (com.taptap.sdk.login.TapTapLogin). There is no TapTap app here: a
 * login completes, on the main thread, with the user a test or the example registered; with none,
 * the user cancels. Before TapTapSdk.init a login fails.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.UUID;

public class TapTapLogin {
    private static String registeredOpenId;
    private static String registeredName;
    private static String registeredAvatar;
    private static TapTapAccount current;

    /** The next login completes as this TapTap user. */
    public static void standInRegisterUser(String openId, String name, String avatar) {
        registeredOpenId = openId;
        registeredName = name;
        registeredAvatar = avatar;
    }

    /** Back to the default: no user registered, nobody logged in. */
    public static void standInReset() {
        registeredOpenId = null;
        registeredName = null;
        registeredAvatar = null;
        current = null;
    }

    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TapTapSdk.getOptions() == null) {
                    callback.onFail(new TapTapException(-1, "TapTapSdk not initialized"));
                } else if (registeredOpenId == null) {
                    callback.onCancel();
                } else {
                    current = new TapTapAccount(new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString()),
                            registeredOpenId, registeredName, registeredAvatar);
                    callback.onSuccess(current);
                }
            }
        });
    }

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    public static void logout() {
        current = null;
    }
}
