/*
 * Carries one phone login to the server: getLoginParams always puts the phone and adds whichever
 * of SMS code, password and one-click token is non-blank, while the phone number also serves as
 * the account id and nickname.
 */
package com.solraren.sdk.login.mobile;

import com.valderia.core.utils.text.StringUtil;
import com.solraren.sdk.login.SdkLoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone number, proven by an SMS code, its password, or the carrier's one-click token.
 */
public class MobileAccount extends SdkLoginInfo<String> {
    private final String phoneNumber;
    private final String code;
    private final String pwd;
    private final String oneClickToken;

    public MobileAccount(String phoneNumber, String code, String pwd, String oneClickToken) {
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.pwd = pwd;
        this.oneClickToken = oneClickToken;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_MOBILE;
    }

    @Override
    public JSONObject getLoginParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", phoneNumber);
            // Blank proofs are left out, so with code blank and a password set only phone and
            // password are sent.
            if (!StringUtil.isBlank(code)) {
                params.put("code", code);
            }
            if (!StringUtil.isBlank(pwd)) {
                params.put("password", pwd);
            }
            if (!StringUtil.isBlank(oneClickToken)) {
                params.put("one_click_token", oneClickToken);
            }
        } catch (JSONException e) {
            // On a JSONException the params are still returned, holding whatever was put before
            // the failure.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String getAccountId() {
        return phoneNumber;
    }

    @Override
    public String getAccountToken() {
        // The token is the SMS code, so it is null or blank for a password or one-click login.
        return code;
    }

    @Override
    public String getNickName() {
        return phoneNumber;
    }
}
