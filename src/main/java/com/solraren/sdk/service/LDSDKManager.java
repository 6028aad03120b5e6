package com.solraren.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valderia.core.config.SDKConfigManager;
import com.solraren.sdk.listener.OnCommonListener;

import stub.store.PlainStore;

/**
 * The LD channel SDK in packages built for LD (distributor "LD..."): its init at SDK init, the
 * login report and the teardown with the game's activity. Payments go through LDSDKPayManager.
 */
public class LDSDKManager {
    private static final String STORE = "LD";
    private static final LDSDKManager instance = new LDSDKManager();

    private LDSDKManager() {
    }

    public static LDSDKManager getInstance() {
        return instance;
    }

    public boolean isLDPackage(Context context) {
        String distributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        return distributor != null && distributor.toUpperCase().startsWith(STORE);
    }

    public void initSDK(Activity activity, final OnCommonListener listener) {
        PlainStore.report(STORE, "init");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess("{}");
                }
            }
        });
    }

    public void reportLogin() {
        PlainStore.report(STORE, "login");
    }

    public void onActivityDestroy(Activity activity) {
        PlainStore.report(STORE, "destroy");
    }
}
