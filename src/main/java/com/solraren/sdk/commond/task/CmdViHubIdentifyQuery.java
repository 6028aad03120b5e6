/*
 * Sends an identify query to the origin host with a body built here from a timestamp in seconds,
 * passed through WebUtil.encryptMD5WithNetworkHeader. It runs only when the addiction switch is
 * enabled and its event flag is set; if either check fails, query returns without a request or a
 * callback. The serialized body both signs the header and is sent as the request body.
 * SolrarenCoreCallback then receives success(null) or a domain error built from the transport
 * failure, the server state or the HTTP status.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.func.open_params.SwitchingAddiction;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.VIHubIdentifyQueryRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdViHubIdentifyQuery {
    /**
     * Takes no request input; the JSON is created inside, so callers cannot add fields to the
     * query.
     */
    public void query(final SolrarenCoreCallback callback) {
        if (SwitchingAddiction.getInstance().isAddictionEnable()
                && SwitchingAddiction.getInstance().isEvent()) {
            JSONObject json = new JSONObject();
            try {
                json.put("timestamp", System.currentTimeMillis() / 1000);
                WebUtil.encryptMD5WithNetworkHeader(json);
            } catch (JSONException e) {
            }
            // Serializing once for the signature and once for the body gives identical text,
            // because json is not changed between the two toString calls.
            Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(VIHubIdentifyQueryRequest.class)
                    .identifyQuery(HeaderManager.getInstance().getHeaderSign(json.toString()), json.toString());
            SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    if (callback != null) {
                        // Failures before any response use the client domain and code 100010, with
                        // the throwable's text as the message.
                        callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainClient")
                                .setDomainCode(100010)
                                .setDomainMessage(t.toString())
                                .build());
                    }
                }

                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    if (response.isSuccessful()) {
                        if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                            // Only logged; the data the server returns is not passed to the
                            // callback.
                            LogUtil.i("CmdViHubIdentifyQuery data:" + response.body().getData());
                            if (callback != null) {
                                callback.success(null);
                            }
                        } else {
                            if (callback != null) {
                                // A 2xx response whose state is not a success reports the server's
                                // state code and message under the server domain.
                                callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .build());
                            }
                        }
                    } else {
                        if (callback != null) {
                            // A non-2xx status reports the HTTP code, with an empty message when
                            // the body is missing.
                            callback.failure(SolrarenCoreError.newBuilder("SolrarenErrorDomainServer")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .build());
                        }
                    }
                }

                @Override
                public long onRetryDelay(int retryCount) {
                    // Returns 5000 for every retryCount; the helper is given a retry count of 3.
                    return 5000L;
                }

                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

                }
            }, 3);
        }
    }
}
