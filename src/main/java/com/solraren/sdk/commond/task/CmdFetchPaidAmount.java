/*
 * Queries the purchase server for the real-name user's paid amount once SDK init is done, sending
 * the amount held by SolrarenSDKRealNameManager. onSdkinitFinish builds a signed body and sends it
 * through PaidAmountRequest on the purchase Retrofit, using retryEnqueue with a count of 3.
 * Reading the reply is left to CmdQueryRealnameInfo.RealNameReplyCallback, which gets the
 * CallbackHelper and the label fetchPaidAmountNetworkError.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.RealNameInfoFinishMessage;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PaidAmountRequest;
import com.solraren.sdk.realname.SolrarenSDKRealNameManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Asks how much the logged-in real-name user has paid and whether a payment of the amount set on
 * SolrarenSDKRealNameManager is allowed. The reply is handed on whole ({state, data}), data being
 * {"amount":n,"status":"NORMAL"|"FORBIDDEN_..."}.
 */
public class CmdFetchPaidAmount extends SdkinitDependentSingleTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdFetchPaidAmount";
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, SolrarenSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, BaseTask<BaseTaskStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String body;
        try {
            // Any exception while building the body ends the task through bodyError, with the same
            // label the network callback uses. The return comes before any call is created.
            body = PayServerCallback.body("amount", SolrarenSDKRealNameManager.getAmount());
        } catch (Exception e) {
            callbackHelper.onError(PayServerCallback.bodyError("fetchPaidAmountNetworkError", e));
            return;
        }
        // The call is only created here; retryEnqueue below starts it.
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(PaidAmountRequest.class)
                .fetch(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call,
                new CmdQueryRealnameInfo.RealNameReplyCallback(callbackHelper, "fetchPaidAmountNetworkError"), 3);
    }
}
