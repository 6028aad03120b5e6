/*
 * Gets a link that logs the current account in on the game's web pages, with a flag for opening it
 * in the SDK's web view, once SDK init is done. onSdkinitFinish builds the body with
 * characterBody, signs it, and posts it through WebLoginLinkRequest on the origin Retrofit.
 * ServerCall.enqueue answers through onData or onError. CmdGetBanner also builds its body with
 * characterBody, so a change there changes both requests.
 */
package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.commond.Info.GetWebLoginLinkFinishMessage;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.WebLoginLinkRequest;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the link that logs the current account in on the game's web pages, and whether it opens in
 * the SDK's web view (data {"link", "webview"}).
 */
public class CmdGetWebLoginLink extends SdkinitDependentSingleTask<CharacterStartInfo, GetWebLoginLinkFinishMessage> {

    @Override
    public String getTaskName() {
        return "CmdGetWebLoginLink";
    }

    @Override
    protected boolean onSdkinitError(CharacterStartInfo startInfo, SolrarenSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(CharacterStartInfo startInfo, final CallbackHelper callbackHelper) {
        String body = characterBody(startInfo);
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(WebLoginLinkRequest.class)
                        .getWebLoginLink(HeaderManager.getInstance().getHeaderSign(body), body),
                "getWebLoginLinkError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        JSONObject json;
                        try {
                            // Unlike CmdGetBanner, bad or null data does not fail here. It becomes
                            // an empty object, and the missing-link check below reports the error.
                            json = new JSONObject(data);
                        } catch (JSONException | NullPointerException e) {
                            json = new JSONObject();
                        }
                        String link = json.optString("link");
                        // optString gives "" for an absent link. Unparsable data, {} and
                        // {"link":""} all end in error 100008 with "no link:" and the raw data.
                        if (StringUtil.isBlank(link)) {
                            callbackHelper.onError(SolrarenSDKError.newBuilder(100008)
                                    .setClientMessage("getWebLoginLinkError")
                                    .setDomainMessage("no link:" + data)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                            return;
                        }
                        // webview defaults to false when absent, so {"link":"L"} finishes with
                        // link L and webview false.
                        callbackHelper.onFinish(new GetWebLoginLinkFinishMessage(link, json.optBoolean("webview")));
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        callbackHelper.onError(error);
                    }
                });
    }

    /**
     * The character and scene a config request is about; only what is set is sent.
     */
    static String characterBody(CharacterStartInfo startInfo) {
        // Blank character or server IDs, a level of 0 and a blank scene are left out; the
        // timestamp, in seconds, is always sent. For example, ID "c1", a blank server, level 5 and
        // no scene give {"character_id":"c1","level":5,"timestamp":...}.
        JSONObject json = new JSONObject();
        try {
            if (!StringUtil.isBlank(startInfo.getCharacterId())) {
                json.put("character_id", startInfo.getCharacterId());
            }
            if (!StringUtil.isBlank(startInfo.getServerId())) {
                json.put("server_id", startInfo.getServerId());
            }
            if (startInfo.getCharacterLevel() != 0) {
                json.put("level", startInfo.getCharacterLevel());
            }
            if (!StringUtil.isBlank(startInfo.getCpScene())) {
                json.put("cp_scene", startInfo.getCpScene());
            }
            json.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            // every value put here is a string or a number
        }
        return json.toString();
    }
}
