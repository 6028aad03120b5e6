/*
 * Runs the shared additional-account login command for QianGuo; getLoginType is the only part it
 * supplies, and it returns ACCOUNT_TYPE_QIANGUO.
 */
package com.solraren.sdk.qianguo;

import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.commond.task.AdditionLoginCmd;
import com.solraren.sdk.login.BaseAdditionAccount;

/**
 * Logs in with the QianGuo account.
 */
public class CmdLoginQianGuo extends AdditionLoginCmd<SingleLoginTypeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QIANGUO;
    }
}
