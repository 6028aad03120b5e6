/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey.entity;

public class PurchaseInfo {
    private final String productId;
    private final String purchaseToken;
    private final String payload;

    public PurchaseInfo(String productId, String purchaseToken, String payload) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.payload = payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPayload() {
        return payload;
    }
}
