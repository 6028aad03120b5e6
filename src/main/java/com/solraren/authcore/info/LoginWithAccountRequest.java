package com.solraren.authcore.info;

/**
 * Login with an SDK account name and password. A custom account is one the player named himself.
 */
public class LoginWithAccountRequest extends SolrarenSDKLoginRequest {
    private final String account;
    private final String password;
    private final boolean customAccount;
    private String email;

    public LoginWithAccountRequest(String account, String password, boolean customAccount) {
        this.account = account;
        this.password = password;
        this.customAccount = customAccount;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCustomAccount() {
        return customAccount;
    }

    public String getEmail() {
        return email;
    }
}
