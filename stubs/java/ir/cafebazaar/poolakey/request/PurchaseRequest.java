/* Stand-in for Cafe Bazaar Poolakey 2.x (ir.cafebazaar.poolakey): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "BAZAAR"); one is paid only when a test marked it so, otherwise the purchase is cancelled. Callbacks arrive on the main looper. */
package ir.cafebazaar.poolakey.request;

public class PurchaseRequest {
    private final String productId;
    private final String payload;
    private final String dynamicPriceToken;

    public PurchaseRequest(String productId, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.payload = payload;
        this.dynamicPriceToken = dynamicPriceToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayload() {
        return payload;
    }
}
