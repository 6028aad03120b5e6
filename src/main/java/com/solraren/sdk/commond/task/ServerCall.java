package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;

/**
 * Sends one request of the framework commands and the service managers (rank, redeem, cloud files)
 * to the SDK server and reads its state: code 0 gives the data, another code error 100008 with the
 * server's code and message (the HTTP status where the reply has no state), a failed transport
 * error 100010. A request is tried twice, 2 s apart.
 */
public final class ServerCall {

    public interface Result {
        void onData(String data, String msg);

        void onError(SolrarenSDKError error);
    }

    private ServerCall() {
    }

    public static void enqueue(Call<SDKServerResponse> call, final String clientMessage, final Result result) {
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse body = response.body();
                if (body != null && SDKRetrofitHelper.isSucceedState(body.getState())) {
                    result.onData(body.getData(), body.getState().getMsg());
                    return;
                }
                result.onError(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage(clientMessage)
                        .setDomainCode(body == null || body.getState() == null ? response.code() : body.getState().getCode())
                        .setDomainMessage(body == null || body.getState() == null ? "" : body.getState().getMsg())
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e(clientMessage + ":" + t);
                result.onError(SolrarenSDKError.newBuilder(100010)
                        .setClientMessage(clientMessage)
                        .setDomainMessage(String.valueOf(t))
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {
                LogUtil.e(clientMessage + " try " + tryCount + ":" + t);
            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 2000L;
            }
        }, 2);
    }
}
