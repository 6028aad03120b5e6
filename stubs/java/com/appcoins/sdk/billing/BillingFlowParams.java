/* Stand-in for the Catappult AppCoins billing SDK (com.appcoins.sdk.billing): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "CATAPPULT"); one is paid only when a test marked it so. */
package com.appcoins.sdk.billing;

public class BillingFlowParams {
    private final String sku;
    private final String skuType;
    private final String orderReference;
    private final String developerPayload;
    private final String origin;

    public BillingFlowParams(String sku, String skuType, String orderReference, String developerPayload, String origin) {
        this.sku = sku;
        this.skuType = skuType;
        this.orderReference = orderReference;
        this.developerPayload = developerPayload;
        this.origin = origin;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrigin() {
        return origin;
    }
}
