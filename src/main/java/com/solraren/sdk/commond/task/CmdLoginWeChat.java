/*
 * Sets the user-verify flag, auth code and force-link flag on the WeChat login manager, and
 * reports the WeChat account type to the inherited AdditionLoginCmd.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.wechat.WeChatLoginManager;

/**
 * Logs in (or only verifies) with WeChat.
 */
public class CmdLoginWeChat extends AdditionLoginCmd<SingleLoginTypeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT;
    }

    @Override
    protected void prepare(SingleLoginTypeStartInfo startInfo) {
        // CmdLinkWeChat passes false for the first argument instead of the user-verify flag.
        WeChatLoginManager.getInstance().setLoginInfo(startInfo.isUserVerify(), startInfo.getAuthCode(), startInfo.isForceLink());
    }
}
