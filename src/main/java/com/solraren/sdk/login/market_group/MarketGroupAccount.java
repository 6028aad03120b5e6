/*
 * A market-group channel user as an ACCOUNT_TYPE_MARKET_GROUP addition account. Its login
 * parameters carry the token and nickname but not the uid, which is reachable only through
 * getAccountId. The getters return the three values as they were given.
 */
package com.solraren.sdk.login.market_group;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the market-group channel: its uid and the token the channel's sign-in gave.
 */
public class MarketGroupAccount extends BaseAdditionAccount<String> {
    private final String uid;
    private final String token;
    private final String nickName;

    public MarketGroupAccount(String uid, String token, String nickName) {
        this.uid = uid;
        this.token = token;
        this.nickName = nickName;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_MARKET_GROUP;
    }

    @Override
    public JSONObject getLoginParams() {
        // The uid is not sent here. For example, token "t1" and nickname "" give
        // {"token":"t1","nickname":""}, while a null value would drop its key.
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
        return uid;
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
