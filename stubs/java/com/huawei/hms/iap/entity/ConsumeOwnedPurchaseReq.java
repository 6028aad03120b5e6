/* Stand-in for Huawei HMS IAP 6.x (com.huawei.hms.iap): only the members the SDK calls. Products and purchases come from stub.store.StoreLedger (store "HUAWEI", product type "0" consumable, "2" subscription); a purchase is paid only when a test marked it so, otherwise it ends as cancelled (60000). */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
