/*
 * Fetches a character's purchases from the purchase server and splits them into consumable and
 * subscription lists. getPurchasedItems builds a signed body with characterID and sends it through
 * PurchasedItemsRequest on the purchase Retrofit, using retryEnqueue with a count of 3. The reply
 * data is parsed in PayServerCallback's onSucceed. The listener receives either both success calls
 * or one onFail.
 */
package com.solraren.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.solraren.core.info.SolrarenSDKError;
import com.solraren.sdk.network.SdkUrlManager;
import com.solraren.sdk.network.routers.PurchasedItemsRequest;
import com.solraren.sdk.purchase.SolrarenSDKPurchasedItem;
import com.solraren.sdk.purchase.SolrarenSDKSubscriptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches what a character has paid for: data {"consumable":[...],"subscription":[...]}. One
 * reply answers both lists, consumables first.
 */
public class CmdGetPurchasedItems {

    public interface CmdGetPurchasedItemsListener {
        void onConsumableSuc(List<SolrarenSDKPurchasedItem> purchasedItems);

        void onSubscriptionSuc(List<SolrarenSDKSubscriptionItem> subscriptionItems);

        void onFail(SolrarenSDKError error);
    }

    public void getPurchasedItems(String characterID, final CmdGetPurchasedItemsListener listener) {
        final String body;
        try {
            body = PayServerCallback.body("characterID", characterID);
        } catch (Exception e) {
            listener.onFail(PayServerCallback.bodyError("getPurchasedItemsNetworkError", e));
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getPurchaseRetrofit().create(PurchasedItemsRequest.class)
                .getPurchasedItems(HeaderManager.getInstance().getHeaderSign(body), body), new PayServerCallback("getPurchasedItemsNetworkError") {
            @Override
            protected void onSucceed(String data) {
                List<SolrarenSDKPurchasedItem> consumable = new ArrayList<>();
                List<SolrarenSDKSubscriptionItem> subscription = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    // optJSONArray gives null for a missing or non-array key, and the loop test
                    // checks for null. A missing list therefore ends as an empty list rather than
                    // an error.
                    JSONArray array = json.optJSONArray("consumable");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // Each element is built through its item's JSON constructor. An element
                        // that is not an object, or that fails to build, aborts parsing of both
                        // lists.
                        consumable.add(new SolrarenSDKPurchasedItem(array.getJSONObject(i)));
                    }
                    array = json.optJSONArray("subscription");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        subscription.add(new SolrarenSDKSubscriptionItem(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // On a parse error neither list is delivered, not even one already read in
                    // full; the listener only gets onFail.
                    onError(PayServerCallback.bodyError("getPurchasedItemsParseError", e));
                    return;
                }
                // Both lists are complete before either call. For example,
                // {"consumable":[{...},{...}]} gives two consumables, then an empty subscription
                // list.
                listener.onConsumableSuc(consumable);
                listener.onSubscriptionSuc(subscription);
            }

            @Override
            protected void onError(SolrarenSDKError error) {
                listener.onFail(error);
            }
        }, 3);
    }
}
