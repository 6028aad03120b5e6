/*
 * Receives the player's current subscription items whenever the SDK reports a change.
 */
package com.solraren.sdk.purchase;

import java.util.List;

public interface SolrarenSDKSubscriptionItemUpdatedCallback {
    void subscriptionItemUpdated(List<SolrarenSDKSubscriptionItem> subscriptionItems);
}
