package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.facebook.FacebookLoginManager;

/**
 * Logs in with Facebook. A login carries no bonus; only a Facebook link may.
 */
public class CmdLoginFacebook extends AdditionLoginCmd<SingleLoginTypeStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLoginType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK;
    }

    @Override
    protected void prepare(SingleLoginTypeStartInfo startInfo) {
        FacebookLoginManager.getInstance().init(null);
    }
}
