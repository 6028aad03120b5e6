/*
 * Tells the SDK server that the player is leaving and finishes with an ExitGameFinishMessage built
 * from the reply's message. onStart needs a Context. It logs an exit_game event, builds a JSON
 * body with the device's puid and a timestamp, signs it, and posts it through ExitGameRequest on
 * the origin Retrofit. ServerCall.enqueue answers through onData or onError, and both are
 * forwarded to the CallbackHelper.
 */
package com.solraren.sdk.commond.task;

import com.solraren.core.SolrarenSDKEvents;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.ExitGameFinishMessage;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.ExitGameRequest;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.device.Puid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player leaves the game: tells the server, which ends the session, and finishes with its
 * message. The game closes only after this finished.
 */
public class CmdExitGame extends BaseTask<BaseTaskStartInfo, ExitGameFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdExitGame";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
        // Puid.getPuid needs the Context. Without one, the task fails with client error 10022
        // before the event is logged or anything is sent.
        if (startInfo.getContext() == null) {
            callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("Context is null")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The event is logged before the body is built, so it is recorded even when the body or
        // the request later fails.
        SolrarenSDKEvents.logCustomEvent("exit_game", null);
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("puid", Puid.getPuid(startInfo.getContext()));
            // The timestamp is in seconds, not milliseconds, so 2500 ms becomes 2.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            body = json.toString();
        } catch (JSONException e) {
            // This uses the same code, 10022, as the missing Context case; the client message
            // exitGameError tells the two apart.
            callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("exitGameError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(ExitGameRequest.class)
                        .exitGame(HeaderManager.getInstance().getHeaderSign(body), body),
                "exitGameError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        // Only msg is used; the reply's data is dropped.
                        callbackHelper.onFinish(new ExitGameFinishMessage(msg));
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        callbackHelper.onError(error);
                    }
                });
    }
}
