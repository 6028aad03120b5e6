/*
 * Posts the session token in a JSON object through AccountServerCall to the account host's
 * validate route with the common headers. A success finishes the task with the reply's data string
 * as it came; any failure AccountServerCall reports is passed on unchanged.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.TokenStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ValidateTokenRequest;
import com.solraren.sdk.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a session token with the server. It finishes with the reply's data, a JSON object with the
 * account's "extValues".
 */
public class CmdValidateToken extends BaseTask<TokenStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdValidateToken";
    }

    @Override
    protected void onStart(TokenStartInfo startInfo, final CallbackHelper callbackHelper) {
        JSONObject json = new JSONObject();
        try {
            json.put("session_token", startInfo.getSessionToken());
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out, then without the token.
            e.printStackTrace();
        }
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(ValidateTokenRequest.class)
                .validateToken(HeaderManager.getInstance().getHeadersMap(), AccountServerCall.body(json)), "validateToken", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                // The data string is passed on without parsing; reading extValues is left to the
                // caller.
                callbackHelper.onFinish(response.getData());
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        });
    }
}
