/*
 * E-mail credentials as SdkLoginInfo of type ACCOUNT_TYPE_EMAIL. getLoginParams always sends the
 * address and adds the code, password and bonus only when they are not blank, so one class serves
 * both code login and password login. The address is the id, nickname and email. The token is the
 * code, so a password-only login has a blank or null token.
 */
package com.solraren.sdk.login.email;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.login.SdkLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An e-mail address, proven by its password or by a code sent to it.
 */
public class EmailAccount extends SdkLoginInfo<String> {
    private final String email;
    private final String code;
    private final String password;
    private final String bonus;

    public EmailAccount(String email, String code, String password, String bonus) {
        this.email = email;
        this.code = code;
        this.password = password;
        this.bonus = bonus;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_EMAIL;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            if (!StringUtil.isBlank(code)) {
                params.put("code", code);
            }
            if (!StringUtil.isBlank(password)) {
                params.put("password", password);
            }
            if (!StringUtil.isBlank(bonus)) {
                params.put("bonus", bonus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return email;
    }

    @Override
    public String getAccountToken() {
        // The token is the verification code, not the password.
        return code;
    }

    @Override
    public String getNickName() {
        return email;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
