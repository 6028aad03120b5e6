package com.solraren.sdk.login.oppoNet;

import com.solraren.sdk.login.PlainSignInAccount;

/**
 * A OPPO identity: its id, the token the sign-in answered, and the player's name.
 */
public class OppoNetAccount extends PlainSignInAccount {
    public OppoNetAccount(String id, String token, String nickName) {
        super(AccountType.ACCOUNT_TYPE_OPPO_NET, id, token, nickName);
    }
}
