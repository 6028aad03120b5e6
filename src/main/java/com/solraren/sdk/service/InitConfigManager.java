/*
 * Fetches the game's online config from the server in one signed request. getOnlineConfig builds a
 * body from the game id, final distributor, package name, content version, puid and a timestamp in
 * seconds, then signs it. It sends the body through the OnlineConfigRequest route with a header
 * signature computed over that body, and tries are spaced two seconds apart. The listener gets the
 * raw data string on a succeeded state, or an error whose code separates body failures, server
 * states and transport failures.
 */
package com.solraren.sdk.service;

import android.content.Context;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.config.GameConfigManager;
import com.solraren.sdk.config.SubSDKConfigManager;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.OnlineConfigRequest;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.WebUtil;

import org.json.JSONObject;

/**
 * Fetches the game's online config (open_params, sdk_params, login_configs, region, ip) from the SDK
 * server. The reply's data is the config as a JSON string.
 */
public class InitConfigManager {

    /**
     * The listener is never null-checked in getOnlineConfig, so callers must pass one.
     */
    public interface OnGetOnlineConfigListener {
        void onGetConfigFailed(SolrarenSDKError error);

        void onGetConfigSuccess(String onlineParamJson);
    }

    private InitConfigManager() {
    }

    public static InitConfigManager getInstance() {
        return Instance.instance;
    }

    public void getOnlineConfig(Context context, final OnGetOnlineConfigListener listener) {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("game_id", SubSDKConfigManager.getInstance().getStringConfig("game_id", context));
            json.put("distributor", SubSDKConfigManager.getInstance().getFinalDistributor(context));
            json.put("package_name", context.getPackageName());
            json.put("game_content_version", GameConfigManager.getInstance().getGameContentVersion());
            json.put("puid", Puid.getPuid(context));
            json.put("timestamp", System.currentTimeMillis() / 1000);
            // The header signature below is computed from this signed string, so the body must not
            // change after it is serialized.
            WebUtil.encryptSHA256(json);
            body = json.toString();
        } catch (Exception e) {
            // Body failures report 10022, unlike the 100008 used for server replies, and stop
            // before any request is made.
            listener.onGetConfigFailed(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("getOnlineConfigError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // Unlike the other managers here, the headers come from getHeaderSign(body), which takes
        // the body itself.
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(OnlineConfigRequest.class)
                .getOnlineConfig(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse serverResponse = response.body();
                // Success needs a body and a succeeded state; the data may still be null or empty
                // and is passed on as it is.
                if (serverResponse != null && SDKRetrofitHelper.isSucceedState(serverResponse.getState())) {
                    listener.onGetConfigSuccess(serverResponse.getData());
                } else {
                    // Server failures carry the server's code and message. A missing body or state
                    // gives -1 and an empty message; for example, a null body gives domain code
                    // -1.
                    listener.onGetConfigFailed(SolrarenSDKError.newBuilder(100008)
                            .setClientMessage("getOnlineConfigError")
                            .setDomainCode(serverResponse == null || serverResponse.getState() == null ? -1 : serverResponse.getState().getCode())
                            .setDomainMessage(serverResponse == null || serverResponse.getState() == null ? "" : serverResponse.getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e("getOnlineConfig failed:" + t);
                // Transport failures report 100010 with the throwable attached.
                listener.onGetConfigFailed(SolrarenSDKError.newBuilder(100010)
                        .setClientMessage("getOnlineConfigError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryCount) {
                // Each failed try is logged with its try number; the listener is not called from
                // here.
                LogUtil.e("getOnlineConfig try " + tryCount + " failed:" + t);
            }

            @Override
            public long onRetryDelay(int tryCount) {
                // Tries wait a fixed 2 seconds whatever the tryCount is.
                return 2000L;
            }
        }, 3);
    }

    private static class Instance {
        static InitConfigManager instance = new InitConfigManager();
    }
}
