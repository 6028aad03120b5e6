package com.valderia.ui.oversea;

/**
 * An account used before on this device: its name (account, email or phone) and its password,
 * which is empty or null for the logins that keep none.
 */
public class Item {
    private final String account_name;
    private final String account_password;

    public Item(String account_name, String account_password) {
        this.account_name = account_name;
        this.account_password = account_password;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_password() {
        return account_password;
    }
}
