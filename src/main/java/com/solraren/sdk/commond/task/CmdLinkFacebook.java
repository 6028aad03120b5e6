package com.solraren.sdk.commond.task;

import com.solraren.sdk.commond.Info.LinkFacebookStartInfo;
import com.solraren.sdk.login.BaseAdditionAccount;
import com.solraren.sdk.login.facebook.FacebookLoginManager;

/**
 * Links Facebook to the logged-in account; a bonus "1" goes along with the Facebook account.
 */
public class CmdLinkFacebook extends AdditionLinkCmd<LinkFacebookStartInfo> {
    @Override
    protected BaseAdditionAccount.AccountType getLinkType() {
        return BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK;
    }

    @Override
    protected void prepare(LinkFacebookStartInfo startInfo) {
        FacebookLoginManager.getInstance().init(startInfo.getBonus());
    }
}
