/*
 * Wraps the linked account returned by a fetch; it is set once in the constructor and only read
 * back, null included.
 */
package com.solraren.authcore.info;

import com.solraren.authcore.SolrarenSDKLinkedAccount;

public class FetchLinkedAccountResult {
    private final SolrarenSDKLinkedAccount linkedAccount;

    public FetchLinkedAccountResult(SolrarenSDKLinkedAccount linkedAccount) {
        this.linkedAccount = linkedAccount;
    }

    public SolrarenSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }
}
