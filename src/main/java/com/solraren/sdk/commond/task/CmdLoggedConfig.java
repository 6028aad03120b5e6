/*
 * Fetches a config for the logged-in character from the origin server and returns it as a
 * LoggedConfigBean through a SolrarenCoreCallback. The body comes from
 * CmdGetWebLoginLink.characterBody and its signature goes into the header. ServerCall then
 * delivers either the data string or an SDK error. Both a parse failure and a server error become
 * a SolrarenCoreError before they reach the callback.
 */
package com.solraren.sdk.commond.task;

import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.commond.Info.CharacterStartInfo;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.LoggedConfigRequest;
import com.valderia.core.config.info.SolrarenCoreCallback;
import com.valderia.core.config.info.SolrarenCoreError;
import com.valderia.core.network.HeaderManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets what the game shows the logged-in account: the official top-up page (data {"link",
 * "webview"}). A server that offers none answers with a non-zero state, which is a failure.
 */
public class CmdLoggedConfig {

    public static class LoggedConfigBean {
        private final String link;
        private final boolean webview;

        public LoggedConfigBean(String link, boolean webview) {
            this.link = link;
            this.webview = webview;
        }

        public String getLink() {
            return link;
        }

        public boolean isWebview() {
            return webview;
        }
    }

    public CmdLoggedConfig() {
    }

    public void getLoggedConfig(CharacterStartInfo startInfo, final SolrarenCoreCallback<LoggedConfigBean> callback) {
        String body = CmdGetWebLoginLink.characterBody(startInfo);
        ServerCall.enqueue(SdkUrlManager.getOriginRetrofit().create(LoggedConfigRequest.class)
                        .getLoggedConfig(HeaderManager.getInstance().getHeaderSign(body), body),
                "getLoggedConfigError", new ServerCall.Result() {
                    @Override
                    public void onData(String data, String msg) {
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                        } catch (JSONException | NullPointerException e) {
                            // A null or non-JSON data string fails with code 100008 in the server
                            // domain, and the raw data is quoted in the message.
                            callback.failure(SolrarenCoreError.newBuilder("SDKErrorDomainSDKServer")
                                    .setDomainCode(100008)
                                    .setDomainMessage("bad data:" + data)
                                    .build());
                            return;
                        }
                        // optString and optBoolean fill gaps: a missing link becomes an empty
                        // string and a missing webview becomes false.
                        callback.success(new LoggedConfigBean(json.optString("link"), json.optBoolean("webview")));
                    }

                    @Override
                    public void onError(SolrarenSDKError error) {
                        // Copies the domain, code and message out of the SDK error, so this
                        // callback only receives the core error type.
                        callback.failure(SolrarenCoreError.newBuilder(error.getErrorDomain())
                                .setDomainCode(error.getDomainCode())
                                .setDomainMessage(error.getDomainMessage())
                                .build());
                    }
                });
    }
}
