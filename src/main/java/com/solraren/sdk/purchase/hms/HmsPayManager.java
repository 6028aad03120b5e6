/*
 * HMS implementation of the SDK's pay manager, shared as one instance through a holder class.
 * Payments and subscription restores are run by starting HmsPayActivity with the caller's
 * listener. Initialisation instead runs a payment handler directly on the caller's context, which
 * must be an Activity.
 */
package com.solraren.sdk.purchase.hms;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.purchase.func.BasePayManager;
import com.solraren.sdk.purchase.func.PaymentAction;
import com.solraren.sdk.purchase.func.SolrarenPayInfo;

public class HmsPayManager extends BasePayManager {

    private HmsNativePayment nativePayment;

    /**
     * The nested holder class creates the single instance the first time it is accessed.
     */
    public static HmsPayManager getInstance() {
        return Instance.instance;
    }

    private HmsPayManager() {

    }

    @Override
    public void paymentInit(final Context context, final OnPayResultInternalListener listener) {

        // Built with no pay info and both flags true, the path for an initialisation run; exit()
        // releases the handler instead of finishing a screen.
        nativePayment = new HmsNativePayment(null, true, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                // The cast requires the context passed to paymentInit to be an Activity, and
                // onActivityCreate below uses the same cast.
                nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, listener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void restoreSubscription(Context context, final OnPayResultInternalListener resultListener) {
        // Adapts the restore callbacks to the pay listener: a failure is passed on with code 0 and
        // an empty message.
        HmsPayActivity.start(context, new OnRestoreSubsResultListener() {
            @Override
            public void onFail(SolrarenSDKError error) {
                resultListener.onFail(0, error, "");
            }

            @Override
            public void onSuccess() {
                // 104 is the code SDKPurchaseDelegate.restoreSubscription takes as success.
                resultListener.onSuccess(104, "");

            }
        });
    }

    @Override
    public void startPay(Context context, SolrarenPayInfo payInfo, boolean isInApp, OnPayResultInternalListener listener) {
        // Normal purchases always pass false for isFromInit, which keeps them apart from the
        // paymentInit run.
        HmsPayActivity.start(context, payInfo, isInApp, false, listener);
    }

    public static class Instance {
        static HmsPayManager instance = new HmsPayManager();
    }
}
