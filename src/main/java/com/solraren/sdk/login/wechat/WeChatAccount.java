package com.solraren.sdk.login.wechat;

import com.solraren.sdk.login.SdkLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WeChat sign-in: the auth code WeChat answered. The server exchanges it for the user's id, so
 * the account has no id of its own.
 */
public class WeChatAccount extends SdkLoginInfo<String> {
    private final String code;

    public WeChatAccount(String code) {
        this.code = code;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_WECHAT;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAccountToken() {
        return code;
    }

    @Override
    public String getNickName() {
        return null;
    }
}
