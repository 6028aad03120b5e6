/*
 * Sends the old and new password to the account server and finishes with the message from the
 * reply's state. onStart packs both passwords into a JSON object, turns it into a request body
 * with AccountServerCall.body, and sends it through a ModifyPasswordRequest built from the account
 * Retrofit, with the full header map. AccountServerCall.enqueue then calls onSucceed or onFail,
 * and each hands its result to the task's CallbackHelper.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.ChangePasswordStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ModifyPasswordRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the logged-in account's password, given the old one.
 */
public class CmdChangePassword extends BaseTask<ChangePasswordStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdChangePassword";
    }

    @Override
    protected void onStart(ChangePasswordStartInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put removes a key whose value is null, so a null password leaves its
            // field out of the body.
            json.put("old_password", startInfo.getOldPassword());
            json.put("new_password", startInfo.getNewPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(ModifyPasswordRequest.class)
                .modifyPassword(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "changePassword", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                // The task finishes with the state message only; no data from the reply is passed
                // on.
                callbackHelper.onFinish(response.getState().getMsg());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
