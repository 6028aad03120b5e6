/* Stand-in for Huawei HMS IAP 6.x (com.huawei.hms.iap): only the members the SDK calls. Products and purchases come from stub.store.StoreLedger (store "HUAWEI", product type "0" consumable, "2" subscription); a purchase is paid only when a test marked it so, otherwise it ends as cancelled (60000). */
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String productId;
    private final int priceType;
    private final long microsPrice;
    private final String currency;

    public ProductInfo(String productId, int priceType, long microsPrice, String currency) {
        this.productId = productId;
        this.priceType = priceType;
        this.microsPrice = microsPrice;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public int getPriceType() {
        return priceType;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
