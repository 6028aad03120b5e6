package com.solraren.sdk.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An identity from the plain sign-in: its id, the token the sign-in answered, and the player's name.
 */
public abstract class PlainSignInAccount extends BaseAdditionAccount<String> {
    private final AccountType type;
    private final String id;
    private final String token;
    private final String nickName;

    protected PlainSignInAccount(AccountType type, String id, String token, String nickName) {
        this.type = type;
        this.id = id;
        this.token = token;
        this.nickName = nickName;
    }

    @Override
    public AccountType getAccountType() {
        return type;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("nickname", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return id;
    }

    @Override
    public String getAccountToken() {
        return token;
    }

    @Override
    public String getNickName() {
        return nickName;
    }
}
