package com.solraren.sdk.commond.task;

import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Links Google Play Games to the logged-in account.
 */
public class CmdLinkGooglePlayGame extends AdditionLinkCmd<BaseTaskStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLinkType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE;
    }
}
