/*
 * Asks the SDK server whether a banner may show for a character and finishes with a Boolean.
 * onSdkinitFinish reuses CmdGetWebLoginLink.characterBody for the body, signs it, and posts it
 * through BannerRequest on the origin Retrofit. ServerCall.enqueue answers through onData or
 * onError, and both end in the CallbackHelper.
 */
package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.BannerRequest;
import com.valderia.core.network.HeaderManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether a banner (or, for a scene, an ad) may show for the character; finishes
 * with the data's "show" flag.
 */
public class CmdGetBanner extends SdkinitDependentSingleTask<CharacterStartInfo, Boolean> {

    @Override
    public String getTaskName() {
        return "CmdGetBanner";
    }

    @Override
    protected boolean onSdkinitError(CharacterStartInfo startInfo, SolrarenSDKError error) {
        return false;
    }

    @Override
    protected void onSdkinitFinish(CharacterStartInfo startInfo, final CallbackHelper callbackHelper) {
        String body = CmdGetWebLoginLink.characterBody(startInfo);
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(BannerRequest.class)
                        .getBanner(HeaderManager.getInstance().getHeaderSign(body), body),
                "getBannerError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        boolean show;
                        try {
                            // optBoolean gives false when "show" is absent or cannot be read as a
                            // boolean. For example, {"show":true} finishes with true and {}
                            // finishes with false.
                            show = new JSONObject(data).optBoolean("show");
                        } catch (JSONException | NullPointerException e) {
                            callbackHelper.onError(SolrarenSDKError.newBuilder(100008)
                                    .setClientMessage("getBannerError")
                                    .setDomainMessage("bad data:" + data)
                                    .setException(e)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                            return;
                        }
                        callbackHelper.onFinish(show);
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        callbackHelper.onError(error);
                    }
                });
    }
}
