/*
 * Shared helpers for the account commands. body prepares a request's JSON, the command builds a
 * Retrofit call with it, and enqueue runs that call and reports to a Listener either the server
 * reply or a built SolrarenSDKError. The name given to enqueue prefixes every client message, so
 * an error shows which command failed.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.info.SolrarenSDKError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Sends one request of the account commands to the account server and maps the reply the same way
 * CommonLoginManager does: 100008 for a server state error, 100009 for an HTTP error and 100010
 * when the request could not be sent.
 */
final class AccountServerCall {

    /**
     * Callbacks for one enqueued request; the calling command turns them into its task's finish or
     * error.
     */
    interface Listener {
        void onSucceed(SDKServerResponse response);

        void onFail(SolrarenSDKError error);
    }

    private AccountServerCall() {
    }

    /**
     * Adds the timestamp in seconds, signs the body and returns it as a string.
     */
    static String body(JSONObject body) {
        try {
            // A JSONException here is only printed, so the body is still processed and returned
            // without a timestamp. The value is whole seconds: 12345678 ms becomes 12345.
            body.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the timestamp is put in, on the same object that is then turned into the
        // returned string.
        WebUtil.encryptSHA256(body);
        return body.toString();
    }

    static void enqueue(Call<SDKServerResponse> call, final String name, final Listener listener) {
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Retrofit gives a null body for non-2xx replies, so both that case and an empty
                // 2xx body fall to the HTTP-error branch below.
                if (response.isSuccessful() && response.body() != null) {
                    SDKServerResponse body = response.body();
                    if (SDKRetrofitHelper.isSucceedState(body.getState())) {
                        listener.onSucceed(body);
                    } else if (body.getState() == null) {
                        listener.onFail(SolrarenSDKError.newBuilder(100008)
                                .setClientMessage(name + "StateEmpty")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                    } else {
                        // A non-success state passes the server's own code and message on to the
                        // caller.
                        listener.onFail(SolrarenSDKError.newBuilder(100008)
                                .setClientMessage(name + "CodeError")
                                .setDomainCode(body.getState().getCode())
                                .setDomainMessage(body.getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                } else {
                    String errorBody = null;
                    try {
                        // If reading the error body fails or there is none, the domain message
                        // falls back to name plus "HttpCodeError".
                        errorBody = response.errorBody() == null ? null : response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    listener.onFail(SolrarenSDKError.newBuilder(100009)
                            .setClientMessage(name + "HttpCodeError")
                            .setDomainCode(response.code())
                            .setDomainMessage(errorBody == null ? name + "HttpCodeError" : errorBody)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e(name + " onFailure:" + t);
                // On a send failure the throwable is kept on the error, and its text is appended
                // to the client message.
                listener.onFail(SolrarenSDKError.newBuilder(100010)
                        .setClientMessage(name + "Error:" + t)
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }

            @Override
            public long onRetryDelay(int retryTimes) {
                return 0;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {
            }
        }, 0);
    }
}
