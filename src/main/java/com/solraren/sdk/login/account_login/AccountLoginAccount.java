/*
 * Holds one account-name-and-password pair as an addition account of type ACCOUNT_TYPE_ACCOUNT and
 * turns it into login request parameters. The account name serves as both id and nickname, and the
 * password serves as the token, so anything reading getAccountToken receives the password itself.
 */
package com.solraren.sdk.login.account_login;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK account name and its password. A custom account is a name the player chose.
 */
public class AccountLoginAccount extends BaseAdditionAccount<String> {
    private final String account;
    private final String password;
    private final boolean customAccount;
    private final String email;

    /**
     * Values are stored as given, with no null or blank check here; AccountLoginManager.login
     * rejects a blank account name before the account goes further.
     */
    public AccountLoginAccount(String account, String password, boolean customAccount, String email) {
        this.account = account;
        this.password = password;
        this.customAccount = customAccount;
        this.email = email;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_ACCOUNT;
    }

    @Override
    public JSONObject getLoginParams() {
        // All four keys are put. The boolean is always present, but JSONObject.put with a null
        // value removes the key, so a null password or email leaves that key out of the
        // parameters.
        JSONObject params = new JSONObject();
        try {
            params.put("account", account);
            params.put("password", password);
            params.put("custom_account", customAccount);
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return account;
    }

    @Override
    public String getAccountToken() {
        return password;
    }

    @Override
    public String getNickName() {
        return account;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
