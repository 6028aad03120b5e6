/*
 * Carries a Twitter session's token, token secret, user name and user ID, and exposes them through
 * the BaseAdditionAccount getters. The constructor fills only these four fields. getLoginParams
 * sends all four as JSON, but only when both the token and the secret are non-null.
 */
package com.solraren.sdk.login.twitter;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAccount extends BaseAdditionAccount<String> {

    private String userName;
    private String token;
    private String tokenSecret;
    private String avatar;
    private String email;
    private String description;
    private String userId;


    public TwitterAccount(String token, String tokenSecret, String userName, String userId) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.userName = userName;
        this.userId = userId;
    }


    @Override
    public String getAuthorizeType() {
        return "TWITTER_AUTH";
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_TWITTER;
    }

    @Override
    public String getAccountToken() {
        return token;
    }

    @Override
    public String getAccountId() {
        return userId;
    }

    @Override
    public String getNickName() {
        return userName;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject loginParams = new JSONObject();
        // A null token or secret returns the empty object created above. A null id or name is left
        // out, because org.json drops keys with null values.
        if (token != null && tokenSecret != null) {
            loginParams = new JSONObject();
            try {
                loginParams.put("access_token", token);
                loginParams.put("token_secret", tokenSecret);
                loginParams.put("id", userId);
                loginParams.put("name",userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return loginParams;
    }
}
