/*
 * Asks the account server to send a verification code to an e-mail address. onStart puts the
 * address under "email" in a JSON object, turns it into a body with AccountServerCall.body, and
 * sends it through EmailAuthCodeRequest on the account Retrofit with the full header map.
 * AccountServerCall.enqueue then calls onSucceed, which finishes with the reply state's message,
 * or onFail, which passes the error on.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.EmailAuthCodeRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send a verification code to the e-mail address; it finishes with the server's message.
 */
public class CmdFetchEmailAuthCode extends BaseTask<EmailAuthCodeStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdFetchEmailAuthCode";
    }

    @Override
    protected void onStart(EmailAuthCodeStartInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put drops a null value, so a null address leaves the body without an
            // email field.
            json.put("email", startInfo.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(EmailAuthCodeRequest.class)
                .fetchEmailAuthCode(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "fetchEmailAuthCode", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                callbackHelper.onFinish(response.getState().getMsg());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
