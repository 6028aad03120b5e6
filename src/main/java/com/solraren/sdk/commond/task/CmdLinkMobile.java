/*
 * Sets the phone number, code, password, one-click flag, auth code and force-link flag on the
 * mobile login manager, and reports the mobile account type to the inherited AdditionLinkCmd.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.mobile.MobileLoginManager;

/**
 * Links a phone number, proven by its SMS code or one-click.
 */
public class CmdLinkMobile extends AdditionLinkCmd<MobileAuthCodeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLinkType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE;
    }

    @Override
    protected void prepare(MobileAuthCodeStartInfo startInfo) {
        // The fifth argument is always false here, in the place where CmdLoginMobile passes the
        // user-verify flag.
        MobileLoginManager.getInstance().setLoginInfo(startInfo.getPhoneNumber(), startInfo.getCode(), startInfo.getPwd(),
                startInfo.getIsOneClickLogin(), false, startInfo.getAuthCode(), startInfo.isForceLink());
    }
}
