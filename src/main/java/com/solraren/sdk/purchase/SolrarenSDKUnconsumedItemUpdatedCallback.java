/*
 * Receives the player's unconsumed purchased items whenever the SDK reports a change.
 */
package com.solraren.sdk.purchase;

import java.util.List;

public interface SolrarenSDKUnconsumedItemUpdatedCallback {
    void unconsumedItemUpdated(List<SolrarenSDKPurchasedItem> unconsumedItems);
}
