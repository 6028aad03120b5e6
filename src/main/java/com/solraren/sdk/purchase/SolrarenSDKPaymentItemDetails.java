/*
 * Read-only bean whose single constructor reads each key of one JSON object once. There are no
 * setters, so values never change afterwards. Absent keys fall back to defaults instead of
 * throwing.
 */
package com.solraren.sdk.purchase;

import org.json.JSONObject;

/**
 * One item of the server's price catalog. Type "1" is a consumable, any other a subscription.
 * The payment-record command fills the same bean with the order it paid (orderId, quantity,
 * paymentMethod).
 */
public class SolrarenSDKPaymentItemDetails {
    private String itemID;
    private String displayName;
    /**
     * Parsed with optDouble: 4.99 gives 4.99, while a missing or non-numeric value gives 0.
     */
    private double price;
    private String currency;
    private String formattedPrice;
    private String type;
    private double usd;
    private int quantity;
    private String orderId;
    private String paymentMethod;

    public SolrarenSDKPaymentItemDetails(JSONObject json) {
        // optString returns an empty string, not null, when the key is missing.
        itemID = json.optString("itemID");
        displayName = json.optString("displayName");
        price = json.optDouble("price", 0);
        currency = json.optString("currency");
        formattedPrice = json.optString("formattedPrice");
        type = json.optString("type");
        usd = json.optDouble("usd", 0);
        // Defaults to 1, unlike price and usd which default to 0.
        quantity = json.optInt("quantity", 1);
        orderId = json.optString("orderId");
        paymentMethod = json.optString("paymentMethod");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getType() {
        return type;
    }

    public double getUsd() {
        return usd;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Leaves out quantity, orderId and paymentMethod, so those order fields never appear in its
     * output.
     */
    @Override
    public String toString() {
        return "SolrarenSDKPaymentItemDetails{" +
                "itemID='" + itemID + '\'' +
                ", displayName='" + displayName + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", type='" + type + '\'' +
                ", usd=" + usd +
                '}';
    }
}
