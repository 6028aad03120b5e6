/*
 * Holds one payment method parsed from a server JSON object and exposes it through read-only
 * getters. Every field is read once in the constructor with org.json's opt getters, so a missing
 * key leaves an empty string or a zero instead of throwing.
 */
package com.solraren.sdk.purchase;

import org.json.JSONObject;

/**
 * One way to pay for an order, as the server lists it for the method list UI. storeItemId, when
 * set, is the item's id in that store; webViewMode "1" opens web pages in the in-app WebView.
 */
public class SolrarenSDKPaymentMethods {
    private String type;
    private String displayName;
    private String description;
    private String icon;
    private String storeItemId;
    private String payload;
    private double price;
    private String currency;
    private String webViewMode;
    private String rebate_percent;
    private String rebate_details;
    private String rebate_explanation;
    private int epointPrice;
    private int epointBalance;
    private String epointRechargeLink;

    /**
     * A missing string key gives "" and a missing int key gives 0, so callers should test for
     * empty strings rather than null.
     */
    public SolrarenSDKPaymentMethods(JSONObject json) {
        type = json.optString("type");
        displayName = json.optString("displayName");
        description = json.optString("description");
        icon = json.optString("icon");
        storeItemId = json.optString("storeItemId");
        payload = json.optString("payload");
        // The explicit 0 replaces optDouble's NaN default, so a missing or non-numeric price
        // yields 0.0.
        price = json.optDouble("price", 0);
        currency = json.optString("currency");
        webViewMode = json.optString("webViewMode");
        rebate_percent = json.optString("rebate_percent");
        rebate_details = json.optString("rebate_details");
        rebate_explanation = json.optString("rebate_explanation");
        // epointPrice and epointBalance are ints, so optInt truncates a fractional JSON number.
        epointPrice = json.optInt("epointPrice");
        epointBalance = json.optInt("epointBalance");
        epointRechargeLink = json.optString("epointRechargeLink");
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public String getPayload() {
        return payload;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getWebViewMode() {
        return webViewMode;
    }

    public String getRebate_percent() {
        return rebate_percent;
    }

    public String getRebate_details() {
        return rebate_details;
    }

    public String getRebate_explanation() {
        return rebate_explanation;
    }

    public int getEpointPrice() {
        return epointPrice;
    }

    public int getEpointBalance() {
        return epointBalance;
    }

    public String getEpointRechargeLink() {
        return epointRechargeLink;
    }

    @Override
    public String toString() {
        // Only type, storeItemId, price and currency are printed. Payload, links and rebate texts
        // stay out of log lines.
        return "SolrarenSDKPaymentMethods{type='" + type + "', storeItemId='" + storeItemId + "', price=" + price
                + ", currency='" + currency + "'}";
    }
}
