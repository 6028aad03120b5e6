/*
 * Parses one subscription record from server JSON into an immutable value that the subscription
 * callbacks deliver.
 */
package com.solraren.sdk.purchase;

import org.json.JSONObject;

/**
 * A subscription the player holds, with the times it is valid between and its state.
 */
public class SolrarenSDKSubscriptionItem {
    private final String itemID;
    private final String sdkOrderID;
    private final long validTime;
    private final long invalidTime;
    private final int state;

    /**
     * validTime and invalidTime are read from the validTimeMS and invalidTimeMS keys as
     * milliseconds. Any missing key leaves 0 or an empty string rather than failing.
     */
    public SolrarenSDKSubscriptionItem(JSONObject json) {
        itemID = json.optString("itemID");
        sdkOrderID = json.optString("sdkOrderID");
        validTime = json.optLong("validTimeMS");
        invalidTime = json.optLong("invalidTimeMS");
        state = json.optInt("state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "SolrarenSDKSubscriptionItem{itemID='" + itemID + "', sdkOrderID='" + sdkOrderID + "', state=" + state + "}";
    }
}
