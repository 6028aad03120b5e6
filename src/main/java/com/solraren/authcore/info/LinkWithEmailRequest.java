package com.solraren.authcore.info;

/**
 * Links an e-mail address, proven by the code sent to it, and sets its password. bonus "1" marks a
 * link made for a bonus.
 */
public class LinkWithEmailRequest {
    private final String email;
    private final String password;
    private final String code;
    private final String bonus;

    public LinkWithEmailRequest(String email, String password, String code, String bonus) {
        this.email = email;
        this.password = password;
        this.code = code;
        this.bonus = bonus;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCode() {
        return code;
    }

    public String getBonus() {
        return bonus;
    }
}
