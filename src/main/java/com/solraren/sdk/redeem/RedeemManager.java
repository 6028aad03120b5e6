/*
 * Fetches a role's redeem codes from the server. getRedeem builds a JSON body with the role id and
 * a timestamp in seconds, signs it with WebUtil.encryptSHA256, and sends it through the
 * RedeemRequest route with the common headers. The listener gets the raw data string or an error.
 */
package com.solraren.sdk.redeem;

import com.IPublic;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.ServerCall;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.RedeemRequest;

import org.json.JSONObject;

/**
 * Reads the redeem codes that a role has received.
 */
public class RedeemManager {

    /**
     * Result listener for getRedeem. It may be passed as null, and then results are dropped.
     */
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
            // Signing must follow every put, because the body is serialized from the same object
            // right after.
            WebUtil.encryptSHA256(object);
            body = object.toString();
        } catch (Exception e) {
            // Body errors fail locally with 100008 and send no request.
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
        // getRedeemError labels server-side errors; the server's msg text is not passed on, only
        // the data.
        ServerCall.enqueue(call, "getRedeemError", new ServerCall.Result() {
            @Override
            public void onData(String data, String msg) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(SolrarenSDKError error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }
}
