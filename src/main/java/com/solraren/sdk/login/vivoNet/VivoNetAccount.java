package com.solraren.sdk.login.vivoNet;

import com.solraren.sdk.login.PlainSignInAccount;

/**
 * A VIVO identity: its id, the token the sign-in answered, and the player's name.
 */
public class VivoNetAccount extends PlainSignInAccount {
    public VivoNetAccount(String id, String token, String nickName) {
        super(AccountType.ACCOUNT_TYPE_VIVO_NET, id, token, nickName);
    }
}
