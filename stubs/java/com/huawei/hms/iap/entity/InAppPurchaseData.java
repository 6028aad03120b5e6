/* Stand-in for Huawei HMS IAP 6.x (com.huawei.hms.iap): only the members the SDK calls. Products and purchases come from stub.store.StoreLedger (store "HUAWEI", product type "0" consumable, "2" subscription); a purchase is paid only when a test marked it so, otherwise it ends as cancelled (60000). */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        json = new JSONObject(inAppPurchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    /** 0 purchased. */
    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    /** The price type of the product: 0 consumable, 2 subscription. */
    public int getPurchaseType() {
        return json.optInt("purchaseType", -1);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
