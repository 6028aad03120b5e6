package com.solraren.sdk.login.nutaku;

import com.solraren.sdk.login.PlainSignInAccount;

/**
 * A Nutaku identity: its id, the token the sign-in answered, and the player's name.
 */
public class NutakuAccount extends PlainSignInAccount {
    public NutakuAccount(String id, String token, String nickName) {
        super(AccountType.ACCOUNT_TYPE_NUTAKU, id, token, nickName);
    }
}
