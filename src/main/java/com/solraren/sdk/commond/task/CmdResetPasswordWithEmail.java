/*
 * Puts type EMAIL, the address, the code and the new password in a JSON object and posts it
 * through AccountServerCall to the account host's reset-password route with the common headers. A
 * success finishes the task with the server's state message; any failure AccountServerCall reports
 * is passed on unchanged.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ResetPasswordRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the e-mail account, proven by the code sent to the address.
 */
public class CmdResetPasswordWithEmail extends BaseTask<EmailAuthCodeStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdResetPasswordWithEmail";
    }

    @Override
    protected void onStart(EmailAuthCodeStartInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "EMAIL");
            json.put("email", startInfo.getEmail());
            json.put("code", startInfo.getCode());
            json.put("password", startInfo.getPassword());
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with the keys put
            // before it.
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(ResetPasswordRequest.class)
                .resetPassword(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "resetPasswordWithEmail", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                // The result is the state message, not the reply's data.
                callbackHelper.onFinish(response.getState().getMsg());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
