/*
 * Puts the account name, password, custom-account flag and e-mail from the start info into the
 * account login manager, and reports the account type to the inherited AdditionLoginCmd.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.AccountLoginStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.account_login.AccountLoginManager;

/**
 * Logs in with an SDK account name and password.
 */
public class CmdLoginAccount extends AdditionLoginCmd<AccountLoginStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT;
    }

    @Override
    protected void prepare(AccountLoginStartInfo startInfo) {
        AccountLoginManager.getInstance().setLoginInfo(startInfo.getAccount(), startInfo.getPassword(),
                startInfo.isCustomAccount(), startInfo.getEmail());
    }
}
