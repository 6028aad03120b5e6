package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.solraren.sdk.login.account.CommonAccountManager;
import com.solraren.sdk.task.BaseTask;
import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Forgets the stored login on this device, the current and the last account, so that neither the
 * current session nor a relogin can be used.
 */
public class CmdClearLoginInfo extends BaseTask<BaseTaskStartInfo, String> {

    @Override
    public String getTaskName() {
        return "CmdClearLoginInfo";
    }

    @Override
    protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
        CommonAccountManager.getInstance(startInfo.getContext()).clear();
        HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN);
        HeaderManager.getInstance().removeHeader(HeaderManager.HEADER_KEY_UID);
        callbackHelper.onFinish("clearLoginInfo success");
    }
}
