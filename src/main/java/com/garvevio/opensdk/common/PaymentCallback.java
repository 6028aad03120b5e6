package com.garvevio.opensdk.common;

/**
 * Outcome of a purchase made through the checkout dialog.
 */
public interface PaymentCallback {

    /**
     * The order was paid; result is the store's signed order info.
     */
    void onComplete(String result);

    /**
     * The checkout failed; error is {"code":N,"message":"..."}.
     */
    void onError(String error);

    /**
     * The checkout was closed without payment.
     */
    void onCancel();
}
