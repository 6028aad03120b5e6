/* Stand-in for the Myket in-app billing helper (com.solraren.sdk.purchase.my_ket.util, the IAB v3 helper as adapted by Myket): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "MYKET"); one is paid only when a test marked it so. As with the real helper, a purchase result arrives only when the host hands its onActivityResult to handleActivityResult. */
package com.solraren.sdk.purchase.my_ket.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
