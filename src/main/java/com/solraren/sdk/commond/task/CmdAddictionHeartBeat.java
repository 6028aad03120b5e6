/*
 * Posts an online-time report to the addiction host and turns the reply into a
 * SolrarenSDKRealnameHeartBeat of NORMAL or FORBIDDEN, delivered through the listener. The body is
 * built first; if building it throws, the listener gets error 10068 and no request is made.
 * Otherwise the call goes through retryEnqueue, and each outcome maps to one listener call: send
 * failure, bad reply or state, unreadable data, or success.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.AddictionHeartBeatRequest;
import com.solraren.sdk.realname.SolrarenSDKRealnameHeartBeat;

import org.json.JSONObject;

/**
 * Reports a minor's online time since the last beat and learns whether play may go on. The
 * reply's data holds {"status": "NORMAL" | anything else}.
 */
public class CmdAddictionHeartBeat {

    /**
     * The listener may be null; every path checks it before calling.
     */
    public interface CmdAddictionHeartBeatListener {
        void onFail(SolrarenSDKError error);

        void onSuccess(SolrarenSDKRealnameHeartBeat heatBeat);
    }

    public CmdAddictionHeartBeat() {
    }

    /**
     * onlineTime is the play time in seconds since the previous beat; 0 only asks the state.
     */
    public void postOnlineTime(long onlineTime, final CmdAddictionHeartBeatListener listener) {
        String requestBody;
        try {
            JSONObject object = new JSONObject();
            // online_time and a seconds timestamp are both set before WebUtil.encryptSHA256 runs
            // on the object, so the string sent is the object as it stands after that call.
            object.put("online_time", onlineTime);
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
            requestBody = object.toString();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(SolrarenSDKError.newBuilder(10068)
                        .setClientMessage("addictionHeartBeatNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(AddictionHeartBeatRequest.class)
                .heartBeat(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (listener != null) {
                    // A send failure is filed here under SDKErrorDomainSDKServer, whereas
                    // AccountServerCall files it under the client domain.
                    listener.onFail(SolrarenSDKError.newBuilder(100010)
                            .setClientMessage("addictionHeartBeatNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse body = response.body();
                // Retrofit leaves the body null for non-2xx replies, so an HTTP error and a failed
                // state both land here.
                if (body == null || !SDKRetrofitHelper.isSucceedState(body.getState())) {
                    if (listener != null) {
                        // The domain code is the HTTP status when there is no body or no state, so
                        // a 500 reply gives 500 with an empty message. Otherwise it carries the
                        // server's state code and message.
                        listener.onFail(SolrarenSDKError.newBuilder(100008)
                                .setClientMessage("addictionHeartBeatNetworkError")
                                .setDomainCode(body == null || body.getState() == null ? response.code() : body.getState().getCode())
                                .setDomainMessage(body == null || body.getState() == null ? "" : body.getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                    return;
                }
                LogUtil.d("CmdAddictionHeartBeat data:" + body.getData());
                try {
                    // optString yields an empty string when status is missing, so any value other
                    // than exactly "NORMAL" yields FORBIDDEN, including a missing status or
                    // lower-case "normal".
                    String status = new JSONObject(body.getData()).optString("status");
                    SolrarenSDKRealnameHeartBeat heartBeat = new SolrarenSDKRealnameHeartBeat(
                            "NORMAL".equals(status) ? SolrarenSDKRealnameHeartBeat.Status.NORMAL
                                    : SolrarenSDKRealnameHeartBeat.Status.FORBIDDEN);
                    if (listener != null) {
                        listener.onSuccess(heartBeat);
                    }
                } catch (Exception e) {
                    // Data that cannot be parsed as a JSON object is reported as 10068, the same
                    // code as a body that could not be built.
                    if (listener != null) {
                        listener.onFail(SolrarenSDKError.newBuilder(10068)
                                .setClientMessage("response param format error")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build());
                    }
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // The same delay, 5000, is returned for every retry count.
                return 5000L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }
        }, 3);
    }
}
