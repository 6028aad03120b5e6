package com.solraren.sdk.login.google;

import com.solraren.sdk.login.PlainSignInAccount;

/**
 * A Google Play Games identity: its id, the token the sign-in answered, and the player's name.
 */
public class GoogleAccount extends PlainSignInAccount {
    public GoogleAccount(String id, String token, String nickName) {
        super(AccountType.ACCOUNT_TYPE_GOOGLE, id, token, nickName);
    }
}
