/*
 * Wraps the GarveVio store SDK behind a singleton. isQooPackage compares the distributor from
 * SubSDKConfigManager with GARVEVIO, ignoring case. initSDK starts the store SDK and turns its
 * string callbacks into OnCommonListener calls, with errors carried as a SolrarenCoreError. No
 * state is kept between calls.
 */
package com.solraren.sdk.service;

import android.app.Activity;
import android.content.Context;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.listener.OnCommonListener;
import com.valderia.core.config.info.SolrarenCoreError;

/**
 * The game published on the GarveVio store (distributor "GARVEVIO"): SDK init starts the store's SDK
 * too.
 */
public class QooSDKManager {

    private QooSDKManager() {
    }

    public static QooSDKManager getInstance() {
        // The holder class loads only on the first call here, so the JVM builds the instance once,
        // without explicit locking.
        return Instance.instance;
    }

    public boolean isQooPackage(Context context) {
        return "GARVEVIO".equalsIgnoreCase(SubSDKConfigManager.getInstance().getFinalDistributor(context));
    }

    public void initSDK(Activity activity, final OnCommonListener listener) {
        GarveVioOpenSDK.initialize(new GarveVioCallback() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    // Store errors carry no code of their own, so every failure gets domain code
                    // -1 with the store's message.
                    listener.onFailed(SolrarenCoreError.newBuilder("SDKErrorDomainSDKClient")
                            .setDomainCode(-1)
                            .setDomainMessage(msg)
                            .build());
                }
            }
        }, activity);
    }

    private static class Instance {
        static QooSDKManager instance = new QooSDKManager();
    }
}
