/*
 * Queries one page of a ranking from the server. getRankQuery builds a JSON body with the ranking
 * key, the page, the page size and a timestamp in seconds, signs it with WebUtil.encryptSHA256,
 * and posts it through the RankQueryRequest route with the common headers. The callback then gets
 * the server's data string or an error.
 */
package com.solraren.sdk.rank;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.task.ServerCall;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.RankQueryRequest;

import org.json.JSONObject;

/**
 * Reads the game's rankings from the server.
 */
public class RankManager {
    private static final RankManager instance = new RankManager();

    private RankManager() {
    }

    public static RankManager getInstance() {
        return instance;
    }

    /**
     * Page pageNum (from 1) of the ranking idKey, pageSize entries a page. Success gives the
     * server's data as it came.
     */
    public void getRankQuery(String idKey, int pageNum, int pageSize, final SolrarenSDKCallback<String> callback) {
        String body;
        try {
            JSONObject object = new JSONObject();
            object.put("idKey", idKey);
            object.put("pageNum", pageNum);
            object.put("pageSize", pageSize);
            // Timestamp in whole seconds; for example, 12,345 ms becomes 12.
            object.put("timestamp", System.currentTimeMillis() / 1000);
            // Its return value is unused, so it works on the object itself. It runs after every
            // field is added and before the body is serialized.
            WebUtil.encryptSHA256(object);
            body = object.toString();
        } catch (Exception e) {
            // A null callback is allowed, and then body failures end silently. Otherwise they
            // arrive as error 100008 with the exception attached, and no request is sent.
            if (callback != null) {
                callback.failure(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage("rankQueryError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(RankQueryRequest.class)
                .query(HeaderManager.getInstance().getHeadersMap(), body);
        // Only the data string reaches the callback; the server's msg is dropped, and null
        // callbacks are checked here as well.
        ServerCall.enqueue(call, "rankQueryError", new ServerCall.Result() {
            @Override
            public void onData(String data, String msg) {
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void onError(SolrarenSDKError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }
}
