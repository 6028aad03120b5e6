package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;

/**
 * Logs in the customer-service account; it waits for app init and is not stored as the game's
 * account.
 */
public class CmdLoginCustomSVC extends AdditionLoginCmd<SingleLoginTypeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
    }

    @Override
    protected boolean isCustomService() {
        return true;
    }
}
