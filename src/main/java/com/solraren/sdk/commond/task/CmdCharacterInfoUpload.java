/*
 * Uploads the current character and its server to the SDK server once SDK init is done, and saves
 * it as the history character when the server accepts it. The work is in the onSdkinitFinish
 * override: it builds a JSON body, signs it through HeaderManager.getHeaderSign and posts it
 * through CharacterUploadRequest on the origin Retrofit. ServerCall.enqueue reports back through
 * onData or onError, and both end in the task's CallbackHelper.
 */
package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.CharacterUploadRequest;
import com.valderia.core.network.HeaderManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the character of the current account once SDK init has succeeded; finishes with the
 * server's data. The character taken becomes the history character.
 */
public class CmdCharacterInfoUpload extends SdkinitDependentSingleTask<CharacterStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdCharacterInfoUpload";
    }

    @Override
    protected boolean onSdkinitError(CharacterStartInfo startInfo, SolrarenSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(final CharacterStartInfo startInfo, final CallbackHelper callbackHelper) {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("character_id", startInfo.getCharacterId());
            json.put("character_name", startInfo.getCharacterName());
            json.put("server_id", startInfo.getServerId());
            json.put("server_name", startInfo.getServerName());
            // The timestamp is in whole seconds, so 1500 ms becomes 1. The level is not sent,
            // though it is saved to history on success.
            json.put("timestamp", System.currentTimeMillis() / 1000);
            body = json.toString();
        } catch (JSONException e) {
            // A body that cannot be built ends the task with client error 10022 and the
            // JSONException attached. The return stops any request from going out.
            callbackHelper.onError(SolrarenSDKError.newBuilder(10022)
                    .setClientMessage("uploadCharacterInfoError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // getHeaderSign gets the very string that is sent as the body, so the two must stay the
        // same string.
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(CharacterUploadRequest.class)
                        .uploadCharacter(HeaderManager.getInstance().getHeaderSign(body), body),
                "uploadCharacterInfoError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        // History is written only on a successful reply, and before onFinish. A
                        // failed upload leaves the earlier history character in place.
                        CharacterStartInfo.saveHistoryCharacterInfo(startInfo.getContext(), startInfo.getCharacterId(),
                                startInfo.getCharacterName(), startInfo.getServerId(), startInfo.getServerName(),
                                startInfo.getCharacterLevel());
                        callbackHelper.onFinish(data);
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        callbackHelper.onError(error);
                    }
                });
    }
}
