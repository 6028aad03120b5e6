package com.solraren.sdk.purchase.oppo;

import com.solraren.sdk.purchase.func.PlainStorePayManager;

/**
 * OPPO payment: the order is paid in the OPPO store, which notifies the pay server itself, so the
 * purchase ends with 110 and reaches the game through polling.
 */
public class OppoPayManager extends PlainStorePayManager {
    private static final OppoPayManager sInstance = new OppoPayManager();

    private OppoPayManager() {
        super("OPPO");
    }

    public static OppoPayManager getInstance() {
        return sInstance;
    }
}
