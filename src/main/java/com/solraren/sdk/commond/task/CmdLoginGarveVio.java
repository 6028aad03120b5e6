/*
 * Reports the GarveVio account type to the inherited AdditionLoginCmd and overrides no prepare
 * step, so only the type is supplied here.
 */
package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;

/**
 * Logs in with the GarveVio store account.
 */
public class CmdLoginGarveVio extends AdditionLoginCmd<SingleLoginTypeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GARVEVIO;
    }
}
