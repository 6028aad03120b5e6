/*
 * Parses one purchased order from server JSON into an immutable value with getters.
 */
package com.solraren.sdk.purchase;

import org.json.JSONObject;

/**
 * An order the player has paid for. consumeState 0 means the game has not consumed it yet.
 */
public class SolrarenSDKPurchasedItem {
    private final String itemID;
    private final String sdkOrderID;
    private final long purchaseDate;
    private final long consumeDate;
    private final int consumeState;

    /**
     * The two dates come from the purchaseTimeMS and consumeTimeMS keys as millisecond values, and
     * a missing key gives 0. A missing consumeState also gives 0, which reads as not yet consumed.
     */
    public SolrarenSDKPurchasedItem(JSONObject json) {
        itemID = json.optString("itemID");
        sdkOrderID = json.optString("sdkOrderID");
        purchaseDate = json.optLong("purchaseTimeMS");
        consumeDate = json.optLong("consumeTimeMS");
        consumeState = json.optInt("consumeState");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    public int getConsumeState() {
        return consumeState;
    }

    @Override
    public String toString() {
        return "SolrarenSDKPurchasedItem{itemID='" + itemID + "', sdkOrderID='" + sdkOrderID + "', consumeState=" + consumeState + "}";
    }
}
