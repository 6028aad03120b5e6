/*
 * Puts type MOBILE, the phone number, the SMS code and the new password in a JSON object and posts
 * it through AccountServerCall to the same reset-password route as the e-mail reset. A success
 * finishes the task with the server's state message; any failure AccountServerCall reports is
 * passed on unchanged.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ResetPasswordRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the phone account, proven by the SMS code sent to the number.
 */
public class CmdResetPasswordWithMobile extends BaseTask<MobileAuthCodeStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdResetPasswordWithMobile";
    }

    @Override
    protected void onStart(MobileAuthCodeStartInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "MOBILE");
            json.put("phone", startInfo.getPhoneNumber());
            json.put("code", startInfo.getCode());
            json.put("password", startInfo.getPwd());
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with the keys put
            // before it.
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(ResetPasswordRequest.class)
                .resetPassword(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "resetPasswordWithMobile", new AccountServerCall.Listener() {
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
