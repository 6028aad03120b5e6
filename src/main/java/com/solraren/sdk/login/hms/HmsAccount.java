/*
 * Wraps a Huawei AuthAccount as the SDK account type. The id, token, nickname and avatar are read
 * from the wrapped sign-in result. getLoginParams builds a JSON object with the authorization
 * code, unionId and email for the HUAWEI_AUTH authorize type. Most getters return null when the
 * wrapped account is null.
 */
package com.solraren.sdk.login.hms;

import com.huawei.hms.support.account.result.AuthAccount;
import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class HmsAccount extends BaseAdditionAccount<String> {
    /**
     * Set once in the constructor and may be null; most account-derived getters then return null
     * instead of calling into it.
     */
    private  final AuthAccount authAccount;
    public HmsAccount(AuthAccount authAccount) {
        this.authAccount = authAccount;
    }

    @Override
    public String getAccountId() {
        if (authAccount != null) {
            return authAccount.getOpenId();
        }
        return null;
    }

    @Override
    public String getAccountToken() {
        if (authAccount != null) {
            return authAccount.getAccessToken();
        }
        return null;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_HMS;
    }

    @Override
    public String getAuthorizeType() {
        return "HUAWEI_AUTH";
    }

    @Override
    public JSONObject getLoginParams() {
        // With no wrapped account this returns null rather than an empty object. On a
        // JSONException the stack trace is printed and the partly filled object is still returned.
        if (authAccount != null) {
            JSONObject js_data = new JSONObject();
            try {
                js_data.put("code", authAccount.getAuthorizationCode());
                js_data.put("unionId", authAccount.getUnionId());
                js_data.put("email", authAccount.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return js_data;
        }
        return null;
    }

    @Override
    public String getAvatar() {
        if (authAccount != null) {
            // Checks the Uri before calling toString, so a missing avatar yields null instead of
            // throwing.
            if (authAccount.getAvatarUri() != null) {
                return authAccount.getAvatarUri().toString();
            }
        }

        return null;
    }

    @Override
    public String getNickName() {
        if (authAccount != null) {
            return authAccount.getDisplayName();
        }
        return null;
    }

    @Override
    public String getEmail() {
        return authAccount.getEmail();
    }

    /**
     * Exposes the wrapped account so HmsLoginTask can put the raw AuthAccount into its finish
     * message.
     */
    public AuthAccount getAuthAccount() {
        return this.authAccount;
    }
}
