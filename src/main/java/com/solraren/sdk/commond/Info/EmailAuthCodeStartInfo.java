/*
 * The email is fixed at construction. The bonus starts from the constructor and can be replaced,
 * while code and password stay null until set. So one object can carry an email alone, or an email
 * with a code or a password.
 */
package com.solraren.sdk.commond.Info;

import android.content.Context;

/**
 * An email login, link, code request or password reset.
 */
public class EmailAuthCodeStartInfo extends SingleLoginTypeStartInfo {
    private final String email;
    private String bonus;
    private String code;
    private String password;

    public EmailAuthCodeStartInfo(Context context, boolean createAccount, String activeCode, String email, String bonus) {
        super(context, createAccount, activeCode);
        this.email = email;
        this.bonus = bonus;
    }

    public String getEmail() {
        return email;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
