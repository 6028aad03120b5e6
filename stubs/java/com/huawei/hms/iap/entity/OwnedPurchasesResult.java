/* Stand-in for Huawei HMS IAP 6.x (com.huawei.hms.iap): only the members the SDK calls. Products and purchases come from stub.store.StoreLedger (store "HUAWEI", product type "0" consumable, "2" subscription); a purchase is paid only when a test marked it so, otherwise it ends as cancelled (60000). */
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> inAppSignature) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.inAppSignature = inAppSignature;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    public String getSignatureAlgorithm() {
        return "SHA256WithRSA/PSS";
    }
}
