/*
 * Puts the id card number, real name and a seconds timestamp in a JSON body, runs it through
 * WebUtil.encryptSHA256 and posts it once with the account headers. The reply is read by
 * CmdQueryRealnameInfo.RealNameReplyCallback. The task therefore finishes with the server's state
 * and data whatever the real-name code, and fails only on a missing state or no reply.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.utils.encrypt.WebUtil;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.IdCardStartInfo;
import com.solraren.sdk.commond.Info.RealNameInfoFinishMessage;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.RealnameAuthenticationRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * Sends a real name and an id card number for the logged-in account once SDK init has finished.
 * Like CmdQueryRealnameInfo, every server state finishes the task with the raw reply.
 */
public class CmdRealnameAuthentication extends SdkinitDependentSingleTask<IdCardStartInfo, RealNameInfoFinishMessage> {
    public CmdRealnameAuthentication() {
    }

    @Override
    public String getTaskName() {
        return "CmdRealnameAuthentication";
    }

    @Override
    protected boolean onSdkinitError(IdCardStartInfo param, SolrarenSDKError error) {
        // False hands the not-init case to the base class, which ends the task with error 10022.
        return false;
    }

    @Override
    protected void onSdkinitFinish(IdCardStartInfo param, final BaseTask<IdCardStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String requestBody;
        try {
            JSONObject object = new JSONObject();
            // Values are taken from IdCardStartInfo as given; a null one leaves its key out of the
            // body, since org.json drops null puts.
            object.put("id_card_num", param.getIdCardNum());
            object.put("real_name", param.getRealName());
            object.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(object);
            requestBody = object.toString();
        } catch (Exception e) {
            // Code 10067 marks a body that could not be built; no request goes out.
            callbackHelper.onError(SolrarenSDKError.newBuilder(10067)
                    .setClientMessage("realnameAuthenticationNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealnameAuthenticationRequest.class)
                .authentication(HeaderManager.getInstance().getHeadersMap(), requestBody);
        // One try: a second sending of the same id card would count as another attempt.
        SDKRetrofitHelper.getInstance().retryEnqueue(call,
                new CmdQueryRealnameInfo.RealNameReplyCallback(callbackHelper, "realnameAuthenticationNetworkError"), 1);
    }
}
