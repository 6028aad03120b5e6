/*
 * A GarveVio store user as an ACCOUNT_TYPE_GARVEVIO addition account. Its parameters send the user
 * id as "user_id" and the access token as "token", the id and token getters return the same two
 * values, and it has no nickname.
 */
package com.solraren.sdk.login.garvevio;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GarveVio store user: its user id and the access token the store's login gave.
 */
public class GarveVioAccount extends BaseAdditionAccount<String> {
    private final String userId;
    private final String accessToken;

    public GarveVioAccount(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_GARVEVIO;
    }

    @Override
    public JSONObject getLoginParams() {
        // A null access token removes the "token" key, because JSONObject.put drops the key when
        // the value is null.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return userId;
    }

    @Override
    public String getAccountToken() {
        return accessToken;
    }

    @Override
    public String getNickName() {
        // Returns null because the account holds no display name; only the id and token are kept.
        return null;
    }
}
