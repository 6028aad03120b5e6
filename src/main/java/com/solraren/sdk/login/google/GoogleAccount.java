package com.solraren.sdk.login.google;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play Games identity: its id, the token the sign-in answered, and the player's name.
 */
public class GoogleAccount extends BaseAdditionAccount<String> {
    private final String id;
    private final String token;
    private final String nickName;

    public GoogleAccount(String id, String token, String nickName) {
        this.id = id;
        this.token = token;
        this.nickName = nickName;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_GOOGLE;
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
