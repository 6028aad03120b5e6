/*
 * Builds a body with PayServerCallback.body, signs it into the header, and posts it to the
 * purchase server through SDKRetrofitHelper.retryEnqueue with the argument 3. The
 * PayServerCallback subclass receives the data string and parses one SolrarenSDKPaymentItemDetails
 * per record. Network trouble becomes an error tagged paymentRecordNetworkError. Results reach the
 * PaymentParamsListener through onSucceed or onFail.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PaymentRecordRequest;
import com.solraren.sdk.purchase.SolrarenSDKPaymentItemDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the player's paid orders the server has not reported yet: data {"records":[...]}, each
 * an item with its order id, quantity and payment method.
 */
public class CmdPaymentRecord {

    public interface PaymentParamsListener {
        void onSucceed(List<SolrarenSDKPaymentItemDetails> paymentParams);

        void onFail(SolrarenSDKError error);
    }

    public void getList(final PaymentParamsListener listener) {
        final String body;
        try {
            body = PayServerCallback.body();
        } catch (Exception e) {
            // If the body cannot be built, the listener fails at once with the network error tag
            // and no request is sent.
            listener.onFail(PayServerCallback.bodyError("paymentRecordNetworkError", e));
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(PaymentRecordRequest.class)
                .getList(HeaderManager.getInstance().getHeaderSign(body), body), new PayServerCallback("paymentRecordNetworkError") {
            @Override
            protected void onSucceed(String data) {
                List<SolrarenSDKPaymentItemDetails> records = new ArrayList<>();
                try {
                    // A missing records array, a non-object entry or an item constructor that
                    // throws fails the whole list. An empty array succeeds with an empty list.
                    JSONArray array = new JSONObject(data).getJSONArray("records");
                    for (int i = 0; i < array.length(); i++) {
                        records.add(new SolrarenSDKPaymentItemDetails(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Parse failures go through this callback's own onError, so the listener
                    // receives them the same way as server errors, tagged paymentRecordParseError.
                    onError(PayServerCallback.bodyError("paymentRecordParseError", e));
                    return;
                }
                listener.onSucceed(records);
            }

            @Override
            protected void onError(SolrarenSDKError error) {
                listener.onFail(error);
            }
        }, 3);
    }
}
