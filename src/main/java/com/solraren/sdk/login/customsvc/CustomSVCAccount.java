/*
 * Wraps this device's id as an ACCOUNT_TYPE_CUSTOM_SVC account. The same id serves as both account
 * id and token, and the account has no login parameters and no nickname.
 */
package com.solraren.sdk.login.customsvc;

import com.solraren.sdk.login.BaseAdditionAccount;

import org.json.JSONObject;

/**
 * The customer-service account of this device, keyed by the device id.
 */
public class CustomSVCAccount extends BaseAdditionAccount<String> {
    private final String deviceId;

    public CustomSVCAccount(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.ACCOUNT_TYPE_CUSTOM_SVC;
    }

    @Override
    public JSONObject getLoginParams() {
        // No parameters are added, so the device id is reachable only through the id and token
        // getters.
        return new JSONObject();
    }

    @Override
    public String getAccountId() {
        return deviceId;
    }

    @Override
    public String getAccountToken() {
        return deviceId;
    }

    @Override
    public String getNickName() {
        return null;
    }
}
