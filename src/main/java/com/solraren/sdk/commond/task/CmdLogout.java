/*
 * Logs out in three steps that run in order: the server logout request, then CommonLoginManager's
 * platform sign-out, then the local cleanup in finish. A missing access token fails early with
 * client error 100004, and no request is sent. finish runs after the platform sign-out whether or
 * not that sign-out succeeded. A failed server request skips both later steps and leaves local
 * state unchanged.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.solraren.addition_event.ThinkingManager;
import com.solraren.authcore.SolrarenSDKAccessToken;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.BaseAdditionLoginManager;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.LogoutRequest;
import com.solraren.sdk.task.BaseTaskStartInfo;
import com.solraren.sdk.task.SingleTask;

import org.json.JSONObject;

/**
 * Ends the session on the server, signs out of the platform the session was made with, and forgets
 * the current account locally. The last account stays, so a relogin can restore it.
 */
public class CmdLogout extends SingleTask<BaseTaskStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdLogout";
    }

    @Override
    protected void onStart(final BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
        if (SolrarenSDKAccessToken.currentAccessToken() == null) {
            callbackHelper.onError(SolrarenSDKError.newBuilder(100004)
                    .setClientMessage("notLogin")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        String body = AccountServerCall.body(new JSONObject());
        AccountServerCall.enqueue(SdkUrlManager.getAccountRetrofit().create(LogoutRequest.class)
                .logout(HeaderManager.getInstance().getHeadersMap(), body), "logout", new AccountServerCall.Listener() {
            @Override
            public void onSucceed(SDKServerResponse response) {
                // The platform sign-out starts only after the server has accepted the logout. Its
                // activity comes from AdditionLoginCmd.activityOf applied to the start info's
                // context.
                CommonLoginManager.getInstance().logout(AdditionLoginCmd.activityOf(startInfo.getContext()), new BaseAdditionLoginManager.AdditionLogoutListener() {
                    @Override
                    public void onSucceed() {
                        finish();
                    }

                    @Override
                    public void onFail(SolrarenSDKError error) {
                        // The SDK session has ended already; a platform that fails to sign out
                        // does not keep the player logged in.
                        LogUtil.e("platform logout failed:" + error);
                        finish();
                    }
                });
            }

            // Shared end of both platform outcomes. It clears the current account and drops the
            // session token and uid headers, so later requests are not sent as this player. It
            // then logs out of ThinkingManager and reports the fixed result string success.
            private void finish() {
                CommonAccountManager.getInstance(startInfo.getContext()).setCurrentAccount(null, true);
                HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN);
                HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_UID);
                ThinkingManager.logout();
                callbackHelper.onFinish("success");
            }

            @Override
            public void onFail(SolrarenSDKError error) {
                // A failed server logout reaches the caller as an error, and the player stays
                // logged in locally.
                callbackHelper.onError(error);
            }
        });
    }
}
