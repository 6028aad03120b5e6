package com.solraren.sdk.purchase.linkage;

import android.content.Context;

import com.valderia.core.utils.LogUtil;

/**
 * Purchases linked from other platforms of the game. SDK init starts it; no first-commit line
 * asks anything more of it, so starting only records that the purchase module is up.
 */
public class LinkagePurchaseManager {
    private static final LinkagePurchaseManager instance = new LinkagePurchaseManager();

    private LinkagePurchaseManager() {
    }

    public static LinkagePurchaseManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        LogUtil.d("purchase", "LinkagePurchaseManager init");
    }
}
