/*
 * Builds a signed JSON request for an order's store payment parameters and sends it through
 * SDKRetrofitHelper with a try count of 3. PayServerCallback sorts each reply into data or an
 * error. The data string is parsed into SolrarenSDKPaymentParams, and a parse failure goes through
 * the same onError as a server error. The listener therefore gets one outcome, posted to the
 * activity's UI thread. Only a body that cannot be built skips both the network and the UI-thread
 * hop.
 */
package com.solraren.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PaymentParamsRequest;
import com.solraren.sdk.purchase.SolrarenSDKPaymentParams;

import org.json.JSONObject;

/**
 * Asks the server for the parameters of a store payment of an order (its payment id, the sku and
 * the payload the store carries back). The listener is called on the activity's main thread.
 */
public class CmdPurchaseGetPaymentParams {

    public interface PaymentParamsListener {
        void onSucceed(SolrarenSDKPaymentParams paymentParams);

        void onFail(SolrarenSDKError error);
    }

    /**
     * The activity must stay usable until the reply, since both outcomes are posted with its
     * runOnUiThread; if the body cannot be built, onFail runs at once on the calling thread.
     */
    public void getPaymentParams(final Activity activity, final PaymentParamsListener listener, String sdkOrderId,
                                 String payload, String price, String currency, String region) {
        final String body;
        try {
            body = PayServerCallback.body("sdkOrderId", sdkOrderId, "payload", payload, "price", price,
                    "currency", currency, "region", region);
        } catch (Exception e) {
            listener.onFail(PayServerCallback.bodyError("getPaymentParamsNetworkError", e));
            return;
        }
        // The header sign is computed over the same body string that is sent, so the two must not
        // diverge.
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(PaymentParamsRequest.class)
                .getPaymentParams(HeaderManager.getInstance().getHeaderSign(body), body), new PayServerCallback("getPaymentParamsNetworkError") {
            @Override
            protected void onSucceed(String data) {
                final SolrarenSDKPaymentParams params;
                try {
                    // Data that is not a JSON object becomes error 10033 with
                    // "getPaymentParamsParseError" instead of reaching onSucceed.
                    params = new SolrarenSDKPaymentParams(new JSONObject(data));
                } catch (Exception e) {
                    onError(PayServerCallback.bodyError("getPaymentParamsParseError", e));
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceed(params);
                    }
                });
            }

            @Override
            protected void onError(final SolrarenSDKError error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(error);
                    }
                });
            }
        }, 3);
    }
}
