package com.solraren.sdk.purchase.vivo;

import com.solraren.sdk.purchase.func.PlainStorePayManager;

/**
 * VIVO payment: the order is paid in the VIVO store, which notifies the pay server itself, so the
 * purchase ends with 110 and reaches the game through polling.
 */
public class VivoPayManager extends PlainStorePayManager {
    private static final VivoPayManager sInstance = new VivoPayManager();

    private VivoPayManager() {
        super("VIVO");
    }

    public static VivoPayManager getInstance() {
        return sInstance;
    }
}
