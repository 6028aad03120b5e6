package com.solraren.sdk.purchase;

import com.solraren.core.info.SolrarenSDKError;

/**
 * The game's callback for one payment. paymentProcessing means the order was handed to the store;
 * the purchase itself reaches the game through the unconsumed-item listener and fetches.
 */
public interface SolrarenSDKPaymentCallback {
    void paymentProcessing(SolrarenSDKPaymentInfo paymentInfo);

    void paymentFailed(SolrarenSDKPaymentInfo paymentInfo, SolrarenSDKError error);
}
