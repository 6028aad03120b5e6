/*
 * Fetches the e-point balance and hands it to a SolrarenSDKCallback as an Integer.
 * getEpointBalance builds a signed body and sends it through EpointBalanceRequest on the purchase
 * Retrofit, using retryEnqueue with a count of 3. PayServerCallback's onSucceed reads "balance"
 * from the reply data.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.EpointBalanceRequest;

import org.json.JSONObject;

/**
 * Fetches the player's e-point balance: data {"balance":n}.
 */
public class CmdGetEpointBalance {

    public void getEpointBalance(final SolrarenSDKCallback<Integer> callback) {
        final String body;
        try {
            body = PayServerCallback.body();
        } catch (Exception e) {
            callback.failure(PayServerCallback.bodyError("getEpointBalanceNetworkError", e));
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(EpointBalanceRequest.class)
                .getBalance(HeaderManager.getInstance().getHeaderSign(body), body), new PayServerCallback("getEpointBalanceNetworkError") {
            @Override
            protected void onSucceed(String data) {
                int balance;
                try {
                    // getInt throws when "balance" is missing or not numeric. For example,
                    // {"balance":250} gives 250, while {} ends in failure.
                    balance = new JSONObject(data).getInt("balance");
                } catch (Exception e) {
                    // Parse errors go through this callback's own onError, so the caller sees them
                    // as an ordinary failure labelled getEpointBalanceParseError.
                    onError(PayServerCallback.bodyError("getEpointBalanceParseError", e));
                    return;
                }
                callback.success(balance);
            }

            @Override
            protected void onError(SolrarenSDKError error) {
                callback.failure(error);
            }
        }, 3);
    }
}
