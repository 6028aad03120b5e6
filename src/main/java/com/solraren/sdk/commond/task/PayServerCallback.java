/*
 * Sorts each reply in a fixed order: first a non-2xx status or missing body, then a state
 * SDKRetrofitHelper does not count as success, and only then is the data handed to onSucceed.
 * Subclasses get one of onSucceed or onError per reply or failure, on whatever thread the callback
 * runs. The static helpers build the timestamped request body and the client-side error 10033.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.solraren.core.info.SolrarenSDKError;

/**
 * Reads a pay server reply for the purchase commands: a success state hands on the reply's data,
 * anything else an error in the form the receipt commands use (100008 server state, 100009 HTTP
 * status, 100010 no reply).
 */
public abstract class PayServerCallback implements SDKRetrofitHelper.RetryCallback<SDKServerResponse> {
    private final String clientMessage;

    public PayServerCallback(String clientMessage) {
        this.clientMessage = clientMessage;
    }

    protected abstract void onSucceed(String data);

    protected abstract void onError(SolrarenSDKError error);

    @Override
    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
        SDKServerResponse body = response.body();
        // The HTTP status is checked before the state, so a 500 whose body carries a state still
        // reports 100009 with status 500.
        if (!response.isSuccessful() || body == null) {
            onError(SolrarenSDKError.newBuilder(100009)
                    .setClientMessage(clientMessage)
                    .setDomainCode(response.code())
                    .setDomainMessage(body == null ? "" : body.toString())
                    .setErrorDomain("SDKErrorDomainSDKServer").build());
        } else if (!SDKRetrofitHelper.isSucceedState(body.getState())) {
            onError(SolrarenSDKError.newBuilder(100008)
                    .setClientMessage(clientMessage)
                    .setDomainCode(body.getState() == null ? -1 : body.getState().getCode())
                    .setDomainMessage(body.getState() == null ? "" : body.getState().getMsg())
                    .setErrorDomain("SDKErrorDomainSDKServer").build());
        } else {
            onSucceed(body.getData());
        }
    }

    @Override
    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
        onError(SolrarenSDKError.newBuilder(100010)
                .setClientMessage(clientMessage)
                .setException(t)
                .setErrorDomain("SDKErrorDomainSDKServer").build());
    }

    @Override
    public long onRetryDelay(int retryCount) {
        // 2 s between tries.
        return 2000L;
    }

    @Override
    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
        // Each failed try is logged under the "purchase" tag with its count.
        LogUtil.e("purchase", clientMessage + " retry " + retryCount + ":" + t);
    }

    /**
     * The JSON body of a purchase request, with the timestamp every request carries.
     */
    static String body(Object... keysAndValues) throws org.json.JSONException {
        org.json.JSONObject json = new org.json.JSONObject();
        // Arguments are key, value pairs; with an odd count the last key is dropped, e.g. three
        // arguments run the loop once, since 2 + 1 < 3 fails. A non-String key throws
        // ClassCastException, which callers catch as Exception.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Put last, so it overwrites any "timestamp" pair passed in; seconds, not milliseconds.
        json.put("timestamp", System.currentTimeMillis() / 1000);
        return json.toString();
    }

    /**
     * Client-domain code 10033 with the cause attached, used both when a body cannot be built and
     * when reply data cannot be parsed.
     */
    static SolrarenSDKError bodyError(String clientMessage, Exception e) {
        return SolrarenSDKError.newBuilder(10033).setClientMessage(clientMessage)
                .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build();
    }
}
