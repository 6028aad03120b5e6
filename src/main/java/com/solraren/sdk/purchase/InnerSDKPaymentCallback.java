package com.solraren.sdk.purchase;

import com.valderia.core.utils.app.ThreadUtil;
import com.solraren.core.info.SolrarenSDKError;

/**
 * The game's payment callback as the purchase code holds it: results may arrive on any thread and
 * are handed to the game on the main thread.
 */
public class InnerSDKPaymentCallback {
    private final SolrarenSDKPaymentCallback callback;

    public InnerSDKPaymentCallback(SolrarenSDKPaymentCallback callback) {
        this.callback = callback;
    }

    public void paymentProcessing(final SolrarenSDKPaymentInfo paymentInfo) {
        if (callback == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.paymentProcessing(paymentInfo);
            }
        });
    }

    public void paymentFailed(final SolrarenSDKPaymentInfo paymentInfo, final SolrarenSDKError error) {
        if (callback == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.paymentFailed(paymentInfo, error);
            }
        });
    }
}
