/*
 * Fills the e-mail login manager with the start info's address, code, password, bonus, user-verify
 * flag and auth code, and reports the e-mail account type to the inherited AdditionLoginCmd.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.email.EmailLoginManager;

/**
 * Logs in (or only verifies) with an e-mail address and its password or code.
 */
public class CmdLoginEmail extends AdditionLoginCmd<EmailAuthCodeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL;
    }

    @Override
    protected void prepare(EmailAuthCodeStartInfo startInfo) {
        // The user-verify flag goes in the place where CmdLinkEmail always passes false.
        EmailLoginManager.getInstance().setLoginInfo(startInfo.getEmail(), startInfo.getCode(), startInfo.getPassword(),
                startInfo.getBonus(), startInfo.isUserVerify(), startInfo.getAuthCode());
    }
}
