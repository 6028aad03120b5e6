package com.solraren.sdk.login.visitor;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

/**
 * A visitor: a random id kept on this device until the visitor links a real account.
 */
public class VisitorAccount extends BaseAdditionAccount<String> {
    private final String uuid;

    public VisitorAccount(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_VISITOR;
    }

    @Override
    public JSONObject getLoginParams() {
        return new JSONObject();
    }

    @Override
    public String getAccountId() {
        return uuid;
    }

    @Override
    public String getAccountToken() {
        return uuid;
    }

    @Override
    public String getNickName() {
        return null;
    }
}
