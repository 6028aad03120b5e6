package com.solraren.authcore.info;

/**
 * What every login request carries: whether the server may create an account for a new identity,
 * and an optional activation code.
 */
public class SolrarenSDKLoginRequest {
    private boolean createAccount;
    private String activeCode;

    public boolean isCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }
}
