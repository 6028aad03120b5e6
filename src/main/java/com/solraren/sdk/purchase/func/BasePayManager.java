package com.solraren.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.purchase.SolrarenSDKPaymentInfo;

/**
 * One store or payment channel. SDKPurchaseDelegate picks a manager by distributor (paymentInit,
 * restoreSubscription) or by the chosen payment method (startPay). Results come back as internal
 * codes through OnPayResultInternalListener: 110 the store purchase is done, 104 the server
 * accepted the receipt, 106 consumed or acknowledged; failures carry their own codes (see
 * PaymentStartCallback).
 */
public abstract class BasePayManager {

    /**
     * Called after login to set the store up and settle purchases left unfinished.
     */
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    /**
     * @param isConsumable true for a consumable item, false for a subscription
     */
    public abstract void startPay(Context context, SolrarenPayInfo payInfo, boolean isConsumable, OnPayResultInternalListener listener);

    public void restoreSubscription(Context context, OnPayResultInternalListener listener) {
    }

    /**
     * Only stores with a pre-registration campaign act on it.
     */
    public void preRegisterUserReward(Activity activity, boolean reward) {
    }

    /**
     * The game's payment info of the payment about to start.
     */
    public void setSDKPaymentInfo(SolrarenSDKPaymentInfo paymentInfo) {
    }

    public interface OnPayResultInternalListener {
        void onSuccess(int businessCode, String paymentId);

        void onFail(int businessCode, SolrarenSDKError error, String paymentId);
    }

    public interface OnRestoreSubsResultListener {
        void onFail(SolrarenSDKError error);

        void onSuccess();
    }
}
