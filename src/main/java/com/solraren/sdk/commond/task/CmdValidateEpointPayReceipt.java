/*
 * Sends a payment id to the purchase server for Epoint validation through
 * SDKRetrofitHelper.retryEnqueue and reports the result asynchronously. HeaderManager signs the
 * JSON body into the header. Each reply then becomes either success(null) or a SolrarenSDKError
 * whose code separates transport failure (100010), HTTP failure (100009) and a non-success server
 * state (100008).
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateEpointReceiptRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Validates an Epoint payment with the purchase server and reports the outcome through a
 * SolrarenSDKCallback.
 */
public class CmdValidateEpointPayReceipt {

    /**
     * The key is paymentId, not the payment_id used by the Alipay request, and no timestamp is
     * added.
     */
    public void validate(String payId, SolrarenSDKCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("paymentId", payId);
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked, so it reaches the caller instead of the
            // callback.
            throw new RuntimeException(e);
        }
        ValidateEpointReceiptRequest router = SdkUrlManager.getPurchaseRetrofit()
                .create(ValidateEpointReceiptRequest.class);
        // Both the signature and the body come from toString of the same unchanged object, so the
        // signed text matches the text that is sent.
        Call<SDKServerResponse> call = router.validate(
                HeaderManager.getInstance().getHeaderSign(json.toString()),
                json.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                callback.failure(
                        SolrarenSDKError.newBuilder(100010)
                                .setClientMessage("validateEpointReceiptNetworkError")
                                .setException(t)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    LogUtil.i("startAccessServer--response-success");
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                        // Success carries no payload, so callers receive null.
                        callback.success(null);
                    } else {
                        LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                        // A server refusal keeps the state's own code and message as the domain
                        // code and message.
                        callback.failure(
                                SolrarenSDKError.newBuilder(100008)
                                        .setClientMessage("validateEpointReceiptNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                    }
                } else {
                    LogUtil.i("startAccessServer--response-fail");
                    // For a non-2xx reply, the domain code is the HTTP status and the message is
                    // the body's string form, or empty when there is no body.
                    callback.failure(
                            SolrarenSDKError.newBuilder(100009)
                                    .setClientMessage("validateEpointReceiptNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                }
            }

            // A zero delay and the final argument 1 are passed to SDKRetrofitHelper;
            // onRetryFailure below does nothing with the failure it receives.
            @Override
            public long onRetryDelay(int retryTimes) {
                return 0;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
            }
        }, 1);
    }

}
