/*
 * Builds a body holding only a timestamp in seconds, runs it through WebUtil.encryptSHA256 and
 * posts it with the account headers to the host from getAddictionHost, with a try count of 3.
 * RealNameReplyCallback copies the reply's state code, message and data into a
 * RealNameInfoFinishMessage, which leaves the real-name codes for the caller to read. A missing
 * body or state, a transport failure or a body that cannot be built end the task with an error
 * instead.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.RealNameInfoFinishMessage;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.RealnameQueryRequest;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

/**
 * Asks the real-name state of the logged-in account (the account travels in the headers) once
 * SDK init has finished. Every server state, the real-name codes included, finishes the task with
 * the raw reply; only a request that gets no reply ends in an error.
 */
public class CmdQueryRealnameInfo extends SdkinitDependentSingleTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {
    public CmdQueryRealnameInfo() {
    }

    @Override
    public String getTaskName() {
        return "CmdQueryRealnameInfo";
    }

    /**
     * Returning false lets SdkinitDependentSingleTask end the task with its own error 10022 when
     * init has not succeeded.
     */
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo param, SolrarenSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo param, final BaseTask<BaseTaskStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String requestBody;
        try {
            JSONObject object = new JSONObject();
            // Milliseconds are cut to whole seconds, e.g. 1700000000999 becomes 1700000000.
            object.put("timestamp", System.currentTimeMillis() / 1000);
            // Runs before toString, so whatever it changes in the object is part of the body sent.
            WebUtil.encryptSHA256(object);
            requestBody = object.toString();
        } catch (Exception e) {
            // Code 10066 in the client domain marks a body that could not be built; nothing is
            // sent.
            callbackHelper.onError(SolrarenSDKError.newBuilder(10066)
                    .setClientMessage("queryRealnameInfoNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealnameQueryRequest.class)
                .query(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // Tries are spaced by the callback's onRetryDelay, 5 s apart.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new RealNameReplyCallback(callbackHelper, "queryRealnameInfoNetworkError"), 3);
    }

    /**
     * Turns a reply into {state:{code,msg}, data:"..."} for the task result. Shared with
     * CmdRealnameAuthentication, which reads its reply the same way.
     */
    static class RealNameReplyCallback implements SDKRetrofitHelper.RetryCallback<SDKServerResponse> {
        /**
         * Typed on any start info so CmdRealnameAuthentication can pass its own helper.
         */
        private final BaseTask<?, RealNameInfoFinishMessage>.CallbackHelper callbackHelper;
        private final String clientMessage;

        RealNameReplyCallback(BaseTask<?, RealNameInfoFinishMessage>.CallbackHelper callbackHelper, String clientMessage) {
            this.callbackHelper = callbackHelper;
            this.clientMessage = clientMessage;
        }

        @Override
        public void onFailure(Call<SDKServerResponse> call, Throwable t) {
            // A request that gets no reply ends as error 100010 in the server domain, with the
            // cause attached.
            callbackHelper.onError(SolrarenSDKError.newBuilder(100010)
                    .setClientMessage(clientMessage)
                    .setException(t)
                    .setErrorDomain("SDKErrorDomainSDKServer")
                    .build());
        }

        @Override
        public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
            SDKServerResponse body = response.body();
            // There is no HTTP status check: a non-2xx reply whose body still carries a state
            // finishes normally. Only a missing body or state gives 100008, with the HTTP status
            // and "empty state".
            if (body == null || body.getState() == null) {
                callbackHelper.onError(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage(clientMessage)
                        .setDomainCode(response.code())
                        .setDomainMessage("empty state")
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .build());
                return;
            }
            try {
                JSONObject state = new JSONObject();
                state.put("code", body.getState().getCode());
                state.put("msg", body.getState().getMsg());
                JSONObject json = new JSONObject();
                json.put("state", state);
                // org.json drops a key put with null, so the message has no "data" key when the
                // reply carried none.
                json.put("data", body.getData());
                callbackHelper.onFinish(new RealNameInfoFinishMessage(json));
            } catch (Exception e) {
                // A JSON failure while copying the reply gives 100008, but in the client domain.
                callbackHelper.onError(SolrarenSDKError.newBuilder(100008)
                        .setClientMessage(clientMessage)
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        @Override
        public long onRetryDelay(int retryCount) {
            // 5000 ms wait before each further try.
            return 5000L;
        }

        /**
         * Left empty: a failed try is neither logged nor reported here.
         */
        @Override
        public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

        }
    }
}
