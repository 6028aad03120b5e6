package com.solraren.sdk.redeem;

import com.IPublic;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.RedeemRequest;

import org.json.JSONObject;

/**
 * Reads the redeem codes that a role has received.
 */
public class RedeemManager {

    public interface RedeemListener extends IPublic {
        /**
         * The server's data as it came.
         */
        void onSuccess(String data);

        void onFail(SolrarenSDKError error);
    }

    private static final RedeemManager instance = new RedeemManager();

    private RedeemManager() {
    }

    public static RedeemManager getInstance() {
        return instance;
    }

    public void getRedeem(String roleId, final RedeemListener listener) {
        String body;
        try {
            JSONObject object = new JSONObject();
            object.put("roleId", roleId);
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
            body = object.toString();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage("getRedeemError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(RedeemRequest.class)
                .query(HeaderManager.getInstance().getHeadersMap(), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (listener != null) {
                    listener.onFail(SolrarenSDKError.newBuilder(100010)
                            .setClientMessage("getRedeemError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (listener == null) {
                    return;
                }
                SDKServerResponse res = response.body();
                if (res != null && SDKRetrofitHelper.isSucceedState(res.getState())) {
                    listener.onSuccess(res.getData());
                    return;
                }
                listener.onFail(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage("getRedeemError")
                        .setDomainCode(res == null || res.getState() == null ? response.code() : res.getState().getCode())
                        .setDomainMessage(res == null || res.getState() == null ? "" : res.getState().getMsg())
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
            }

            @Override
            public long onRetryDelay(int tryCount) {
                return 2000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {

            }
        }, 2);
    }
}
