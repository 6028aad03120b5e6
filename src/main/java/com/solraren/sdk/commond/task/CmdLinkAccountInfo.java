/*
 * Fetches the platform accounts linked to the logged-in account by handing the work to
 * CommonLoginManager.linkAccountInfo. Its success list goes unchanged to the CallbackHelper's
 * onFinish, and its error goes to onError. The start info's Context is passed as the call's last
 * argument.
 */
package com.solraren.sdk.commond.task;

import com.solraren.authcore.SolrarenSDKThirdPartyAccount;
import com.solraren.core.SolrarenSDKCallback;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.login.CommonLoginManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;

import java.util.List;

/**
 * Fetches the platform accounts linked to the logged-in account; the stored account is updated
 * from the reply.
 */
public class CmdLinkAccountInfo extends BaseTask<BaseTaskStartInfo, List<SolrarenSDKThirdPartyAccount>> {

    @Override
    public String getTaskName() {
        return "CmdLinkAccountInfo";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
        // The Context is not checked here; it is passed on as it stands, null included.
        CommonLoginManager.getInstance().linkAccountInfo(new SolrarenSDKCallback<List<SolrarenSDKThirdPartyAccount>>() {
            @Override
            public void success(List<SolrarenSDKThirdPartyAccount> accounts) {
                callbackHelper.onFinish(accounts);
            }

            @Override
            public void failure(SolrarenSDKError error) {
                callbackHelper.onError(error);
            }
        }, startInfo.getContext());
    }
}
