/* Stand-in for the Catappult AppCoins billing SDK (com.appcoins.sdk.billing): only the members the SDK calls. Purchases come from stub.store.StoreLedger (store "CATAPPULT"); one is paid only when a test marked it so. */
package com.appcoins.sdk.billing;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;
    private final String originalJson;

    public Purchase(String orderId, String packageName, String sku, long purchaseTime, String developerPayload,
                    String token, String originalJson) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.token = token;
        this.originalJson = originalJson;
    }

    /**
     * The type is always "inapp" in this stub, unlike the SDK's Purchase, which reports the
     * purchase's own type.
     */
    public String getItemType() {
        return "inapp";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return 0;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * The signature is always empty in this stub, where the SDK returns the store's signature of
     * the purchase data.
     */
    public byte[] getSignature() {
        return new byte[0];
    }

    public boolean isAutoRenewing() {
        return false;
    }
}
