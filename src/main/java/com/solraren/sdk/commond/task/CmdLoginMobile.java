package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.mobile.MobileLoginManager;

/**
 * Logs in (or only verifies) with a phone number and its SMS code, its password or one-click.
 */
public class CmdLoginMobile extends AdditionLoginCmd<MobileAuthCodeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE;
    }

    @Override
    protected void prepare(MobileAuthCodeStartInfo startInfo) {
        MobileLoginManager.getInstance().setLoginInfo(startInfo.getPhoneNumber(), startInfo.getCode(), startInfo.getPwd(),
                startInfo.getIsOneClickLogin(), startInfo.isUserVerify(), startInfo.getAuthCode(), startInfo.isForceLink());
    }
}
