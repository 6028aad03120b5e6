/*
 * Reports the Twitter account type to the inherited AdditionLinkCmd and overrides no prepare step,
 * so only the type is supplied here.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.task.BaseTaskStartInfo;

/**
 * Links Twitter to the logged-in account.
 */
public class CmdLinkTwitter extends AdditionLinkCmd<BaseTaskStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLinkType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER;
    }
}
