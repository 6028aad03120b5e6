/*
 * Asks the purchase server to validate a mock payment by paymentId and reports the outcome through
 * a SolrarenSDKCallback. validate builds the body {"paymentId":...}, signs it with HeaderManager
 * and passes the call to SDKRetrofitHelper.retryEnqueue. The anonymous RetryCallback maps each
 * outcome onto the caller's callback. A success state calls success(null), and every other outcome
 * calls failure with one of three error codes that show where it failed.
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
import com.solraren.sdk.network.routers.ValidateMockReceiptRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdValidateMockPayReceipt {

    /**
     * The result reaches the caller only through callback, because the method returns nothing.
     */
    public void validate(String paymentId, final SolrarenSDKCallback<String> callback) {
        JSONObject requestParams = new JSONObject();
        try {
            // A JSONException here is rethrown unchecked, so the caller gets an exception rather
            // than a failure callback.
            requestParams.put("paymentId", paymentId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit()
                .create(ValidateMockReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeaderSign(requestParams.toString()), requestParams.toString());

        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Each failure path has its own code: 100008 for a non-success server state,
                // 100009 for an unsuccessful HTTP response, and 100010 for a transport failure.
                // All three share one client message and one error domain.
                if (response.isSuccessful()) {
                    LogUtil.i("startAccessServer--response-success");
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("startAccessServer--response-isSucceedState:" + response.body().getState());
                        // Nothing is passed on success, so the caller only learns that validation
                        // passed.
                        callback.success(null);
                    } else {
                        LogUtil.i("startAccessServer--response-not SucceedState:" + response.body().getState());
                        // The domain code and message come from the server's state, which carries
                        // the server's reason to the caller.
                        callback.failure(SolrarenSDKError.newBuilder(100008)
                                .setClientMessage("validateEpointReceiptNetworkError")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    LogUtil.i("startAccessServer--response-fail");
                    // The HTTP status code becomes the domain code here. The message is the body's
                    // toString, or an empty string when there is no body.
                    callback.failure(SolrarenSDKError.newBuilder(100009)
                            .setClientMessage("validateEpointReceiptNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // The throwable is printed and also attached with setException, so the caller can
                // inspect the cause.
                t.printStackTrace();
                callback.failure(SolrarenSDKError.newBuilder(100010)
                        .setClientMessage("validateEpointReceiptNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long onRetryDelay(int retryTimes) {
                // This returns 0 for every retry number, so retries follow without a pause; the
                // last argument to retryEnqueue is 1 here.
                return 0;
            }

            // This is left empty, so an attempt reported here reaches neither the log nor the
            // caller.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int triedTimes) {

            }

        }, 1);
    }
}
