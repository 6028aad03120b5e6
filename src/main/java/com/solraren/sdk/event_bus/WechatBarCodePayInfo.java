package com.solraren.sdk.event_bus;

import com.valderia.core.listener.SDKUIDismissListener;

/**
 * A WeChat Pay order paid by scanning a code: the order, what it buys, the code's URL and when it
 * expires (epoch milliseconds), and who hears the screen close ("success", "failed", "back").
 */
public class WechatBarCodePayInfo {
    private final String paymentId;
    private final String itemId;
    private final String paymentMethod;
    private final String productName;
    private final String formattedPrice;
    private final String barCodeUrl;
    private final long expireTime;
    private final SDKUIDismissListener listener;

    public WechatBarCodePayInfo(String paymentId, String itemId, String paymentMethod, String productName,
                                String formattedPrice, String barCodeUrl, long expireTime, SDKUIDismissListener listener) {
        this.paymentId = paymentId;
        this.itemId = itemId;
        this.paymentMethod = paymentMethod;
        this.productName = productName;
        this.formattedPrice = formattedPrice;
        this.barCodeUrl = barCodeUrl;
        this.expireTime = expireTime;
        this.listener = listener;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getProductName() {
        return productName;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public SDKUIDismissListener getListener() {
        return listener;
    }
}
