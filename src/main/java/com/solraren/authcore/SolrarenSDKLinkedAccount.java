package com.solraren.authcore;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform accounts linked to the current SDK account. SolrarenTransMaker fills it from the
 * stored account.
 */
public class SolrarenSDKLinkedAccount {
    private final List<SolrarenSDKThirdPartyAccount> accounts = new ArrayList<>();

    public SolrarenSDKLinkedAccount() {
    }

    /**
     * The live list, in the order the server listed the links.
     */
    public List<SolrarenSDKThirdPartyAccount> getAccounts() {
        return accounts;
    }

    /**
     * The first linked account of that type, or null when there is none.
     */
    public SolrarenSDKThirdPartyAccount getAccountWithType(SolrarenSDKAccountType type) {
        for (SolrarenSDKThirdPartyAccount account : accounts) {
            if (account.getType() == type) {
                return account;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SolrarenSDKLinkedAccount{" + accounts + '}';
    }
}
