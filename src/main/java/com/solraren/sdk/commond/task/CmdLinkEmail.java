/*
 * Hands the start info's e-mail address, code, password, bonus and auth code to the e-mail login
 * manager, and reports the e-mail account type to the inherited AdditionLinkCmd.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.email.EmailLoginManager;

/**
 * Links an e-mail address, proven by its code, with its new password.
 */
public class CmdLinkEmail extends AdditionLinkCmd<EmailAuthCodeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLinkType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL;
    }

    @Override
    protected void prepare(EmailAuthCodeStartInfo startInfo) {
        // The fifth argument is always false here, in the place where CmdLoginEmail passes the
        // start info's user-verify flag.
        EmailLoginManager.getInstance().setLoginInfo(startInfo.getEmail(), startInfo.getCode(), startInfo.getPassword(),
                startInfo.getBonus(), false, startInfo.getAuthCode());
    }
}
