/*
 * Carries an SDK account name, its password and the custom-account flag for linking that account;
 * the single constructor sets all three final fields.
 */
package com.solraren.authcore.info;

public class LinkWithAccountRequest {
    private final String account;
    private final String password;
    private final boolean customAccount;

    public LinkWithAccountRequest(String account, String password, boolean customAccount) {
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
}
