package com.solraren.sdk.purchase.linkage;

import android.content.Context;

import com.valderia.core.utils.LogUtil;

/**
 * Purchases linked from other platforms of the game. SDK init hands it the context; it keeps the
 * application context for the purchase module.
 */
public class LinkagePurchaseManager {
    private static final LinkagePurchaseManager instance = new LinkagePurchaseManager();
    private Context context;

    private LinkagePurchaseManager() {
    }

    public static LinkagePurchaseManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        LogUtil.d("purchase", "LinkagePurchaseManager init");
    }
}
