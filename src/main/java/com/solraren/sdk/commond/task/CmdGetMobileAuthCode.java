/*
 * Asks the account server to send a verification code to a phone number by SMS. onStart puts the
 * number under "phone" in a JSON object, turns it into a body with AccountServerCall.body, and
 * sends it through MobileAuthCodeRequest on the account Retrofit with the full header map.
 * AccountServerCall.enqueue then calls onSucceed, which finishes with the reply state's message,
 * or onFail, which passes the error on.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.MobileAuthCodeRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a verification code to the phone number by SMS; it finishes with the server's message.
 */
public class CmdGetMobileAuthCode extends BaseTask<MobileAuthCodeStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdGetMobileAuthCode";
    }

    @Override
    protected void onStart(MobileAuthCodeStartInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put drops a null value, so a null number leaves the body without a phone
            // field.
            json.put("phone", startInfo.getPhoneNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(MobileAuthCodeRequest.class)
                .fetchMobileAuthCode(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "fetchMobileAuthCode", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                // The result is the state message; any data in the reply is not passed on.
                callbackHelper.onFinish(response.getState().getMsg());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
