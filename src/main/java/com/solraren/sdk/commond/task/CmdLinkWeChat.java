package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.wechat.WeChatLoginManager;

/**
 * Links WeChat to the logged-in account, with an auth code or a forced link when given.
 */
public class CmdLinkWeChat extends AdditionLinkCmd<SingleLoginTypeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLinkType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT;
    }

    @Override
    protected void prepare(SingleLoginTypeStartInfo startInfo) {
        WeChatLoginManager.getInstance().setLoginInfo(false, startInfo.getAuthCode(), startInfo.isForceLink());
    }
}
