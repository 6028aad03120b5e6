/*
 * Both public calls go through send. It builds a JSON body with fileId, adds fileOccupy and
 * fileContent for a save, adds a timestamp in seconds, signs the body with WebUtil.encryptSHA256
 * and posts it through CloudFileRequest with the shared headers. Code 100008 marks a body that
 * could not be built and a server refusal; 100010 marks a network failure. A null callback is
 * allowed: the request still goes out, and its result is ignored.
 */
package com.solraren.sdk.cloud;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.CloudFileRequest;

import org.json.JSONObject;

/**
 * Cloud saves of the logged-in account: a file is a text under an id.
 */
public class CloudFileManager {
    private static final CloudFileManager instance = new CloudFileManager();

    private CloudFileManager() {
    }

    public static CloudFileManager getInstance() {
        return instance;
    }

    /**
     * Success gives the file's content.
     */
    public void getCloudFile(String fileId, SolrarenSDKCallback<String> callback) {
        // On a get, fileOccupy and fileContent are never put into the body, so the 0 and null here
        // go nowhere.
        send(true, fileId, 0, null, callback);
    }

    /**
     * fileOccupy is the size the game reserves for the file. Success gives the server's data.
     */
    public void saveCloudFile(String fileId, int fileOccupy, String fileContent, SolrarenSDKCallback callback) {
        send(false, fileId, fileOccupy, fileContent, callback);
    }

    @SuppressWarnings("unchecked")
    private void send(final boolean get, String fileId, int fileOccupy, String fileContent, final SolrarenSDKCallback callback) {
        // Every failure of this call carries this text, so the caller can tell a failed read from
        // a failed save.
        final String clientMessage = get ? "getCloudFileError" : "saveCloudFileError";
        String body;
        try {
            JSONObject object = new JSONObject();
            object.put("fileId", fileId);
            if (!get) {
                object.put("fileOccupy", fileOccupy);
                object.put("fileContent", fileContent);
            }
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
            body = object.toString();
        } catch (Exception e) {
            if (callback != null) {
                callback.failure(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage(clientMessage)
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        CloudFileRequest request = SdkUrlManager.getOriginRetrofit().create(CloudFileRequest.class);
        Call<SDKServerResponse> call = get
                ? request.get(HeaderManager.getInstance().getHeadersMap(), body)
                : request.save(HeaderManager.getInstance().getHeadersMap(), body);
        // retryEnqueue gets a count of 2 for a get and 1 for a save. onRetryDelay spaces the tries
        // 2000 ms apart whatever the try number.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (callback != null) {
                    callback.failure(SolrarenSDKError.newBuilder(100010)
                            .setClientMessage(clientMessage)
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (callback == null) {
                    return;
                }
                SDKServerResponse res = response.body();
                // Success needs a body whose state passes isSucceedState. Its data goes to the
                // callback unchanged, and for a get the unchecked cast treats it as the content
                // string.
                if (res != null && SDKRetrofitHelper.isSucceedState(res.getState())) {
                    callback.success(res.getData());
                    return;
                }
                // With no body or no state, the domain code is the HTTP status (for example 500)
                // with an empty message. Otherwise the server's own state code and message are
                // used.
                callback.failure(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage(clientMessage)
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
        }, get ? 2 : 1);
    }
}
