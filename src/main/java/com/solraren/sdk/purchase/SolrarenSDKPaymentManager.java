/*
 * Exposes the SDK's payment calls as one shared instance that holds no state of its own. Almost
 * every call is forwarded unchanged to the SDKPurchaseDelegate singleton. SDKPaymentInit passes
 * the context into the delegate's init. startPayment gives the delegate an InnerSDKPaymentCallback
 * around the game's callback rather than the callback itself. Only the WeChat receipt check
 * bypasses the delegate: it runs a CmdValidateWeChatReceipt command and relays the outcome to an
 * optional listener.
 */
package com.solraren.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.CmdValidateWeChatReceipt;
import com.solraren.sdk.purchase.func.SDKPurchaseDelegate;
import com.solraren.sdk.purchase.wechat.WechatValidateBillListener;

import java.util.List;

/**
 * The payment API the game and the other modules call; the work is done by SDKPurchaseDelegate.
 */
public class SolrarenSDKPaymentManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same object.
     */
    private static final SolrarenSDKPaymentManager instance = new SolrarenSDKPaymentManager();

    private SolrarenSDKPaymentManager() {
    }

    public static SolrarenSDKPaymentManager getInstance() {
        return instance;
    }

    /**
     * Called by SDK init with the game's activity.
     */
    public void SDKPaymentInit(Context context) {
        SDKPurchaseDelegate.getInstance().init(context);
    }

    public void startPayment(Activity activity, SolrarenSDKPaymentInfo paymentInfo, SolrarenSDKPaymentCallback callback) {
        SDKPurchaseDelegate.getInstance().startPayment(activity, paymentInfo, new InnerSDKPaymentCallback(callback));
    }

    public void consumePurchase(String sdkOrderID) {
        SDKPurchaseDelegate.getInstance().consumePurchase(sdkOrderID);
    }

    /**
     * Same as the one-argument form, but the outcome of consuming sdkOrderID is reported to
     * listener.
     */
    public void consumePurchase(String sdkOrderID, OnConsumePurchaseListener listener) {
        SDKPurchaseDelegate.getInstance().consumePurchase(sdkOrderID, listener);
    }

    public void fetchPaymentItemDetails(String[] itemIDs, SolrarenSDKCallback<List<SolrarenSDKPaymentItemDetails>> callback) {
        SDKPurchaseDelegate.getInstance().fetchPaymentItemDetails(itemIDs, callback);
    }

    public void fetchUnconsumedPurchasedItems(String characterID, SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> callback) {
        SDKPurchaseDelegate.getInstance().fetchUnconsumedPurchasedItems(characterID, callback);
    }

    public void fetchAllPurchasedItems(String characterID, SolrarenSDKCallback<List<SolrarenSDKPurchasedItem>> callback) {
        SDKPurchaseDelegate.getInstance().fetchAllPurchasedItems(characterID, callback);
    }

    public void fetchAllPurchasedSubscriptionItems(String characterID, SolrarenSDKCallback<List<SolrarenSDKSubscriptionItem>> callback) {
        SDKPurchaseDelegate.getInstance().fetchAllPurchasedSubscriptionItems(characterID, callback);
    }

    public void setUnconsumedItemUpdatedListener(String characterID, SolrarenSDKUnconsumedItemUpdatedCallback callback) {
        SDKPurchaseDelegate.getInstance().setUnconsumedItemUpdatedListener(characterID, callback);
    }

    public void setSubscriptionItemUpdatedListener(String characterID, SolrarenSDKSubscriptionItemUpdatedCallback callback) {
        SDKPurchaseDelegate.getInstance().setSubscriptionItemUpdatedListener(characterID, callback);
    }

    public void restoreSubscription(RestoreSubscriptionListener listener) {
        SDKPurchaseDelegate.getInstance().restoreSubscription(listener);
    }

    /**
     * Lets the next fetches go to the server (after a login).
     */
    public void resetLoopTime() {
        SDKPurchaseDelegate.getInstance().resetLoopTime();
    }

    /**
     * Asks the server whether a WeChat order is paid (the QR-code payment screen polls this).
     */
    public void validateWechatPayReceipt(String paymentId, String transactionId, String itemId, String paymentMethod,
                                         final WechatValidateBillListener listener) {
        // The command takes its listener first, followed by paymentId, transactionId and
        // paymentMethod in that order.
        new CmdValidateWeChatReceipt().validateWeChatPayReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
            @Override
            public void onSuccess() {
                // listener may be null, and the result is then dropped. The command's onFail is
                // relayed to the listener's onFailed.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        }, paymentId, transactionId, paymentMethod);
    }

    /**
     * Receives the outcome of consumePurchase(sdkOrderID, listener): the consumed order's id on
     * success, or an SDK error on failure.
     */
    public interface OnConsumePurchaseListener {
        void onSuccess(String sdkOrderID);

        void onFailed(SolrarenSDKError error);
    }
}
