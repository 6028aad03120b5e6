/*
 * Reports a paid order, by its SDK order ID, as delivered to the purchase server. consumePurchased
 * builds a signed body holding sdkOrderID and sends it through ConsumePurchasedRequest on the
 * purchase Retrofit, using retryEnqueue with a count of 3. PayServerCallback's onSucceed and
 * onError map onto the listener.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ConsumePurchasedRequest;

/**
 * Tells the server the game has delivered (consumed) a paid order.
 */
public class CmdConsumePurchased {

    public interface CmdConsumePurchasedListener {
        void onSucceed();

        void onFail(SolrarenSDKError error);
    }

    public void consumePurchased(String sdkOrderID, final CmdConsumePurchasedListener listener) {
        final String body;
        try {
            // If the body cannot be built, the listener gets onFail at once with the
            // consumePurchasedNetworkError label, and no request is made.
            body = PayServerCallback.body("sdkOrderID", sdkOrderID);
        } catch (Exception e) {
            listener.onFail(PayServerCallback.bodyError("consumePurchasedNetworkError", e));
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(ConsumePurchasedRequest.class)
                .consume(HeaderManager.getInstance().getHeaderSign(body), body), new PayServerCallback("consumePurchasedNetworkError") {
            @Override
            protected void onSucceed(String data) {
                // The reply's data is dropped, so success carries no value.
                listener.onSucceed();
            }

            @Override
            protected void onError(SolrarenSDKError error) {
                listener.onFail(error);
            }
        }, 3);
    }
}
