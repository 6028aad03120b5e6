/*
 * Adds the account name, password, email and customAccount flag to the single-login-type start
 * data. The constructor passes on only the context, createAccount and activeCode, so the four
 * fields stay null or false until their setters run.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

/**
 * An account-and-password login or link.
 */
public class AccountLoginStartInfo extends SingleLoginTypeStartInfo {
    /**
     * No method here ties this flag to the account field; each is set on its own.
     */
    private boolean customAccount;
    private String account;
    private String password;
    private String email;

    public AccountLoginStartInfo(Context context, boolean createAccount, String activeCode) {
        super(context, createAccount, activeCode);
    }

    public boolean isCustomAccount() {
        return customAccount;
    }

    public void setCustomAccount(boolean customAccount) {
        this.customAccount = customAccount;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
