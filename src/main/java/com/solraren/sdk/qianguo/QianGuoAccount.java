package com.solraren.sdk.qianguo;

import com.solraren.sdk.login.PlainSignInAccount;

/**
 * A QianGuo identity: its id, the token the sign-in answered, and the player's name.
 */
public class QianGuoAccount extends PlainSignInAccount {
    public QianGuoAccount(String id, String token, String nickName) {
        super(AccountType.ACCOUNT_TYPE_QIANGUO, id, token, nickName);
    }
}
