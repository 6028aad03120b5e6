/*
 * Fetches the player's public IPv4 details and finishes with a SolrarenSDKIPv4Info parsed from the
 * reply data. onStart picks the URL and sends it with the full header map through IPv4InfoRequest
 * on the origin Retrofit. ServerCall.enqueue reports through onData or onError. Parsing happens
 * inside onData, so a reply the server counts as good can still end as an error.
 */
package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.core.info.SolrarenSDKIPv4Info;
import com.solraren.sdk.config.SDKIPv4InfoManager;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.IPv4InfoRequest;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server the player's public IPv4 address and where it is: the online config's ipv4Url if
 * it gave one, else "ipv4" on the SDK server.
 */
public class CmdFetchIPv4Info extends BaseTask<BaseTaskStartInfo, SolrarenSDKIPv4Info> {

    public interface OnFetchIPv4InfoCallback {
        void onFail(SolrarenSDKError error);

        void onSuccess(SolrarenSDKIPv4Info info);
    }

    @Override
    public String getTaskName() {
        return "CmdFetchIPv4Info";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
        // The URL comes from SDKIPv4InfoManager's shared instance. Any value StringUtil.isBlank
        // rejects falls back to the relative "ipv4".
        String url = SDKIPv4InfoManager.getInstance().getIPv4Url();
        if (StringUtil.isBlank(url)) {
            url = "ipv4";
        }
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(IPv4InfoRequest.class)
                        .fetch(url, HeaderManager.getInstance().getHeadersMap()),
                "fetchIPv4InfoError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        try {
                            // The data is read in two steps: first into a JSONObject, then by
                            // SolrarenSDKIPv4Info.fromJson.
                            callbackHelper.onFinish(SolrarenSDKIPv4Info.fromJson(new JSONObject(data)));
                        } catch (JSONException | NullPointerException e) {
                            callbackHelper.onError(SolrarenSDKError.newBuilder(100008)
                                    .setClientMessage("fetchIPv4InfoError")
                                    .setDomainMessage("bad data:" + data)
                                    .setException(e)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        callbackHelper.onError(error);
                    }
                });
    }
}
